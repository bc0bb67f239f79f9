/*
 * Signs up a user from Compose form state, then either sends them to email verification or stores
 * the returned tokens and goes to the plans screen. Without an access token it calls
 * onNavigateToVerify and returns early. With tokens it sets them on SupabaseClient and in
 * preferences, then, if a user came back, inserts and re-reads a profile, and a failure there is
 * only logged. Any other exception becomes a sanitized message in errorMessageState, and
 * onNavigateToPlans is then skipped.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.AuthRequest
import com.example.data.SupabaseClient
import com.example.ui.theme.ThemeState
import com.example.util.ErrorSanitizer
import com.example.util.PrefsHelper

suspend fun registerAndSignIn(
    onNavigateToVerify: (String) -> Unit,
    context: Context,
    onNavigateToPlans: () -> Unit,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    nameState: MutableState<String>,
    errorMessageState: MutableState<String>,
    isLoadingState: MutableState<Boolean>
) {
    try {
        // STEP 1 - Sign up the user
        val authRequest = AuthRequest(
            email = emailState.value,
            password = passwordState.value,
            data = mapOf("full_name" to nameState.value)
        )
        val signupResponse = SupabaseClient.auth.signUp(authRequest)
        
        // STEP 2 - Check if signup needs confirmation
        if (signupResponse.access_token == null || signupResponse.access_token.isEmpty()) {
            // Email confirmation required
            onNavigateToVerify(emailState.value)
            // Returning here still runs the finally block, so the loading flag is cleared on the
            // verify path too.
            return
        }
        
        // STEP 3 - Save tokens
        SupabaseClient.currentUserToken = signupResponse.access_token
        SupabaseClient.currentRefreshToken = signupResponse.refresh_token
        PrefsHelper.saveTokens(
            context = context,
            accessToken = signupResponse.access_token,
            refreshToken = signupResponse.refresh_token
        )
        SupabaseClient.isGuest = false
        
        // STEP 4 - Get user from response
        val user = signupResponse.user
        
        // STEP 5 - Create profile; failures here don't block navigation
        if (user != null) {
            try {
                val dbApi = SupabaseClient.db
                val profileData = mapOf(
                    "id" to user.id,
                    "full_name" to nameState.value,
                    "email" to emailState.value,
                    "plan" to "pro",
                    "theme" to "cyan"
                )
                dbApi.insertProfile(profileData)
                
                // The eq. prefix forms a filter string that selects the profile row whose id
                // matches the new user.
                val profileResponse = dbApi.getProfile("eq.${user.id}")
                
                if (profileResponse.isNotEmpty()) {
                    SupabaseClient.currentPlan = "pro"
                    PrefsHelper.savePlan(context, "pro")
                    
                    val themeValue = profileResponse[0]["theme"] as? String
                    val validThemes = listOf("cyan", "purple", "emerald", "sunset", "crimson", "gold", "cyberpunk", "midnight")
                    // Example: a stored "Purple" lowercases to "purple" and is kept, while null or
                    // "blue" falls back to "cyan".
                    val validatedTheme = if (themeValue != null && validThemes.contains(themeValue.lowercase())) {
                        themeValue.lowercase()
                    } else {
                        "cyan"
                    }
                    PrefsHelper.saveTheme(context, validatedTheme)
                    ThemeState.currentTheme.value = validatedTheme
                } else {
                    // The plan is set to pro whether or not the profile row came back.
                    SupabaseClient.currentPlan = "pro"
                    PrefsHelper.savePlan(context, "pro")
                }
            } catch (e: Exception) {
                // Profile errors are only printed, so navigation to plans still happens.
                e.printStackTrace()
            }
        }
        
        // STEP 6 - Navigate
        onNavigateToPlans()
        
    } catch (e: Exception) {
        // Errors from signup or token storage land here, and onNavigateToPlans is not called.
        errorMessageState.value = ErrorSanitizer.sanitize(e)
    } finally {
        isLoadingState.value = false
    }
}
