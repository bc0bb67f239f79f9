/*
 * Tests how MainActivity starts up with auth state, using Robolectric and Compose against
 * TestBackend. Each test resets the backend, starts the activity through TestBackend.launch and
 * waits for screen text. It then checks the tokens PrefsHelper saved and SupabaseClient's
 * in-memory session. Recovery links are the "link" entry of the last mail TestBackend recorded for
 * an address.
 */
package com.example.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.example.MainActivity
import com.example.TestBackend
import com.example.data.SupabaseClient
import com.example.util.PrefsHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MainActivity's start: saved session, refused session, and the recovery deep link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthStartTest {
    @get:Rule
    val compose = TestBackend.composeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() = TestBackend.reset()

    @After
    fun tearDown() = TestBackend.finish()

    private fun launch(intent: Intent? = null) = TestBackend.launch(intent)

    /**
     * The !! fails the test if no mail was recorded for that address, and the cast fails if "link"
     * is not a String.
     */
    private fun link(email: String) = Uri.parse(TestBackend.lastMail(email)!!["link"] as String)

    /** Sends the recovery mail from the login screen's forgot-password panel, and returns its link. */
    private fun requestRecoveryLink(email: String): Uri {
        compose.waitForText("Welcome Back")
        compose.onNodeWithText("Forgot Password?").performClick()
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Send Reset Email").performClick()
        // The mail is read only after the panel confirms the send, so link reads the mail from
        // this request.
        compose.waitForText("A reset code has been sent to your email.")
        return link(email)
    }

    @Test
    fun restartWithSavedTokensRefreshesToDashboard() {
        TestBackend.signUpAndStore(context)
        val saved = PrefsHelper.getRefreshToken(context)
        launch()
        compose.waitForText(DASHBOARD)
        // The refresh grant rotated the token and the new one was saved.
        assertNotEquals(saved, PrefsHelper.getRefreshToken(context))
        assertEquals(PrefsHelper.getToken(context), SupabaseClient.currentUserToken)
        assertFalse(SupabaseClient.isGuest)
    }

    @Test
    fun refusedRefreshTokenClearsTokensAndShowsLogin() {
        PrefsHelper.saveTokens(context, "bogus-access", "bogus")
        launch()
        // Waits up to 15 seconds for the refused refresh token to be removed from prefs before
        // looking for the login screen.
        compose.waitUntil(15_000) { PrefsHelper.getRefreshToken(context) == null }
        compose.waitForText("Welcome Back")
        assertNull(PrefsHelper.getToken(context))
        assertNull(SupabaseClient.currentUserToken)
    }

    @Test
    fun recoveryLinkAtLaunchOpensResetPasswordOnlyWhenTheAppAskedForIt() {
        // A link with tokens that the app never asked for leaves the login screen and stores nothing.
        val email = newUser()
        // This mail is requested straight through the auth API rather than the app's panel, so its
        // link carries tokens the app never asked for.
        runBlocking { SupabaseClient.auth.recoverPassword("com.example.app://callback", mapOf("email" to email)) }
        launch(Intent(Intent.ACTION_VIEW, link(email)).setClass(context, MainActivity::class.java))
        // requestRecoveryLink first waits for "Welcome Back", so this call also checks that the
        // unrequested link left the login screen showing.
        val link = requestRecoveryLink(email)
        assertNull(PrefsHelper.getToken(context))
        // Ends the first activity so the next launch is a fresh start that opens the link the app
        // asked for.
        TestBackend.finish()
        launch(Intent(Intent.ACTION_VIEW, link).setClass(context, MainActivity::class.java))
        compose.waitForText("Confirm New Password")
        // The expected token is the fragment's access_token value up to the next "&"; for example,
        // "access_token=abc&type=recovery" gives "abc".
        assertEquals(link.fragment!!.substringAfter("access_token=").substringBefore("&"), PrefsHelper.getToken(context))
    }

    @Test
    fun recoveryLinkWhileRunningOpensResetPassword() {
        val running = launch()
        val intent = Intent(Intent.ACTION_VIEW, requestRecoveryLink(newUser()))
        running.onActivity {
            val launchIntent = it.intent
            // Delivers the link to the running activity as a new intent rather than starting the
            // activity again.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
            // MainActivity keeps the new intent; ActivityScenario finds its activity by the launch
            // intent, so it is put back for the scenario to close the activity.
            it.intent = launchIntent
        }
        compose.waitForText("Confirm New Password")
        assertFalse(SupabaseClient.isGuest)
    }
}
