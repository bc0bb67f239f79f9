/*
 * Sets up the app's locale and theme from saved preferences, then picks the first screen while a
 * spinner is shown. A deep link carrying an access token is checked first; without one, the stored
 * refresh token is exchanged for new tokens, falling back to the saved access token when that
 * exchange fails for a reason other than a 4xx response. Session results go into shared fields on
 * SupabaseClient and into PrefsHelper, which later steps and other screens read. The server
 * profile can then overwrite the stored plan and theme before navigation starts, and links that
 * arrive while the activity is running go through the same parser.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.data.RefreshRequest
import com.example.data.SupabaseClient
import com.example.ui.navigation.AppNavigation
import com.example.ui.theme.NovaQRTheme
import com.example.ui.theme.ThemeState
import com.example.util.PrefsHelper
import java.util.Locale
import retrofit2.HttpException

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before setContent so that the UI is built in the saved language; a
        // null value keeps the system locale.
        val lang = PrefsHelper.getLanguage(this)
        if (lang != null) {
            val locale = Locale(lang)
            Locale.setDefault(locale)
            val config = resources.configuration
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        enableEdgeToEdge()

        // Initialize ThemeState from the saved preferences
        ThemeState.currentTheme.value = PrefsHelper.getTheme(this)

        setContent {
            // The theme name is read inside composition, so later writes to ThemeState, such as
            // the one from the server profile, can restyle the running UI.
            val activeTheme = ThemeState.currentTheme.value
            val isDarkTheme = true
            NovaQRTheme(
                themeName = activeTheme,
                darkTheme = isDarkTheme
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Both values are remembered across recompositions; the spinner stays until
                    // the effect below clears isCheckingSession.
                    var isCheckingSession by remember { mutableStateOf(true) }
                    var initialRoute by remember { mutableStateOf("login") }

                    // Keyed on Unit, this session check runs once when the content enters
                    // composition rather than on every recomposition.
                    LaunchedEffect(Unit) {
                        // A valid auth deep link takes precedence over any stored session.
                        val deepLinkRoute = parseDeepLinkAndSync(intent)
                        if (deepLinkRoute != null) {
                            initialRoute = deepLinkRoute
                        } else {
                            val savedAccessToken = PrefsHelper.getToken(this@MainActivity)
                            val savedRefreshToken = PrefsHelper.getRefreshToken(this@MainActivity)
                            
                            // A refresh token is preferred because a successful exchange replaces
                            // both tokens in memory and in preferences.
                            if (savedRefreshToken != null) {
                                try {
                                    val refreshResponse = SupabaseClient.auth.refreshToken(request = RefreshRequest(savedRefreshToken))
                                    SupabaseClient.currentUserToken = refreshResponse.access_token
                                    SupabaseClient.currentRefreshToken = refreshResponse.refresh_token
                                    PrefsHelper.saveTokens(this@MainActivity, refreshResponse.access_token, refreshResponse.refresh_token)
                                    SupabaseClient.isGuest = false
                                    initialRoute = "dashboard"
                                } catch (e: HttpException) {
                                    // A 4xx response means the refresh token was rejected, so the
                                    // session is cleared; for other codes the saved access token
                                    // is reused, and if there is none, initialRoute keeps its
                                    // default "login".
                                    if (e.code() in 400..499) {
                                        SupabaseClient.currentUserToken = null
                                        SupabaseClient.currentRefreshToken = null
                                        PrefsHelper.saveTokens(this@MainActivity, null, null)
                                        initialRoute = "login"
                                    } else if (savedAccessToken != null) {
                                        SupabaseClient.currentUserToken = savedAccessToken
                                        SupabaseClient.currentRefreshToken = savedRefreshToken
                                        SupabaseClient.isGuest = false
                                        initialRoute = "dashboard"
                                    }
                                } catch (e: Exception) {
                                    if (savedAccessToken != null) {
                                        SupabaseClient.currentUserToken = savedAccessToken
                                        SupabaseClient.currentRefreshToken = savedRefreshToken
                                        SupabaseClient.isGuest = false
                                        initialRoute = "dashboard"
                                    }
                                }
                            } else if (savedAccessToken != null) {
                                SupabaseClient.currentUserToken = savedAccessToken
                                SupabaseClient.isGuest = false
                                initialRoute = "dashboard"
                            } else {
                                initialRoute = "login"
                            }
                        }

                        // The stored plan is loaded first so a value exists even when the profile
                        // fetch below is skipped or fails.
                        SupabaseClient.currentPlan = PrefsHelper.getPlan(this@MainActivity)

                        // The profile is only requested for a signed-in, non-guest session.
                        if (SupabaseClient.currentUserToken != null && !SupabaseClient.isGuest) {
                            try {
                                val profiles = SupabaseClient.db.getProfile()
                                if (profiles.isNotEmpty()) {
                                    val profile = profiles[0]
                                    val serverLang = profile["language"] as? String
                                    val serverTheme = profile["theme"] as? String
                                    // A missing or non-string plan becomes "free" and overwrites
                                    // the stored plan.
                                    val serverPlan = profile["plan"] as? String ?: "free"

                                    SupabaseClient.currentPlan = serverPlan
                                    PrefsHelper.savePlan(this@MainActivity, serverPlan)
                                    
                                    if (!serverTheme.isNullOrEmpty()) {
                                        val validThemes = listOf("cyan", "purple", "emerald", "sunset", "crimson", "gold", "cyberpunk", "midnight")
                                        // Names are matched case-insensitively and unknown ones
                                        // become "gold": "Purple" gives "purple", "ocean" gives
                                        // "gold". A null or empty server theme leaves the local
                                        // theme unchanged.
                                        val validTheme = if (validThemes.contains(serverTheme.lowercase())) serverTheme.lowercase() else "gold"
                                        PrefsHelper.saveTheme(this@MainActivity, validTheme)
                                        ThemeState.currentTheme.value = validTheme
                                    }
                                }
                            } catch (e: Exception) {
                                // On failure, the plan and theme from preferences stay in effect
                                // and startup continues.
                                e.printStackTrace()
                            }
                        }
                        
                        // This is set after every branch so the spinner is cleared even when the
                        // refresh or profile calls fail.
                        isCheckingSession = false
                    }

                    if (isCheckingSession) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = Color.White)
                        }
                    } else {
                        // initialRoute is one of "login", "dashboard" or "reset_password".
                        AppNavigation(startDestination = initialRoute)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity's intent is replaced so that later reads of intent see the new link instead
        // of the launch intent.
        setIntent(intent)
        val route = parseDeepLinkAndSync(intent)
        if (route != null) {
            // The app is already running, so the route is passed to
            // SupabaseClient.triggerNavigation instead of being used as a start destination.
            SupabaseClient.triggerNavigation(route)
        }
    }

    /**
     * Returns a route when the intent is an auth callback with an access token; as a side effect,
     * it stores the tokens in SupabaseClient and preferences.
     */
    private fun parseDeepLinkAndSync(intent: Intent?): String? {
        val action = intent?.action
        val data = intent?.data
        
        if (Intent.ACTION_VIEW == action && data != null) {
            val linkParams = mutableMapOf<String, String>()
            // Query parameters are collected first, so fragment entries with the same key
            // overwrite them: "?type=signup#type=recovery" yields type "recovery".
            data.queryParameterNames.forEach { key ->
                data.getQueryParameter(key)?.let { linkParams[key] = it }
            }
            // Each fragment piece is split on "="; pieces without "=" are skipped, and only the
            // text between the first and second "=" is kept, so "a=b=c" stores a as "b".
            data.fragment?.split("&")?.forEach { part ->
                val keyValue = part.split("=")
                if (keyValue.size >= 2) {
                    linkParams[keyValue[0]] = keyValue[1]
                }
            }
            
            val type = linkParams["type"]
            val accessToken = linkParams["access_token"]
            val refreshToken = linkParams["refresh_token"]
            
            // Tokens are taken only from a callback that the app asked for; any other link is ignored.
            if (!accessToken.isNullOrEmpty() && PrefsHelper.takeAuthCallback(this)) {
                SupabaseClient.currentUserToken = accessToken
                SupabaseClient.currentRefreshToken = refreshToken
                PrefsHelper.saveTokens(this, accessToken, refreshToken)
                SupabaseClient.isGuest = false
                
                // A "recovery" type sends the user to the password reset screen; any other type
                // goes to the dashboard.
                return if (type == "recovery") "reset_password" else "dashboard"
            }
        }
        // Non-VIEW intents, links without an access token and callbacks the app did not request
        // all return null.
        return null
    }
}
