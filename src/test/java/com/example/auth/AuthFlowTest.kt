package com.example.auth

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.credentials.CredentialManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import com.example.MainActivity
import com.example.TestBackend
import com.example.data.AuthRequest
import com.example.data.SupabaseClient
import com.example.ui.screens.loginWithGoogle
import com.example.util.PrefsHelper
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager

/** The sign-in screens, driven from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthFlowTest {
    @get:Rule
    val compose = TestBackend.composeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = TestBackend.reset()

    @After
    fun tearDown() = TestBackend.finish()

    /** Starts the app and waits for the login screen. */
    private fun start(): ActivityScenario<MainActivity> =
        TestBackend.launch().also { compose.waitForText("Welcome Back") }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun register(email: String) {
        start()
        click("Don't have an account? Sign Up")
        compose.waitForText("Create an Account")
        type("Account Name", "Ada Tester")
        type("Email", email)
        type("Password", "secret123")
        click("Sign Up")
    }

    @Test
    fun registerThenVerifyMailedCodeOpensDashboard() {
        TestBackend.config(autoconfirm = false)
        val email = TestBackend.newEmail()
        register(email)
        compose.waitForText("Verify Your Email")
        val code = TestBackend.lastMail(email)!!["code"] as String
        type("Verification Code", if (code == "000000") "111111" else "000000")
        click("Verify")
        compose.waitForText("Token has expired or is invalid")
        type("Verification Code", code)
        click("Verify")
        compose.waitForText(DASHBOARD)
        assertNotNull(PrefsHelper.getToken(context))
        assertFalse(SupabaseClient.isGuest)
    }

    @Test
    fun registerWithAutoconfirmOpensPlans() {
        register(TestBackend.newEmail())
        compose.waitForText("Full Access Active")
        assertNotNull(PrefsHelper.getRefreshToken(context))
    }

    @Test
    fun signInShowsErrorForWrongPasswordThenOpensDashboard() {
        val email = newUser()
        start()
        type("Email", email)
        type("Password", "wrong-pass")
        click("Login")
        compose.waitForText("Invalid login credentials")
        type("Password", "secret123")
        click("Login")
        compose.waitForText(DASHBOARD)
        assertEquals(SupabaseClient.currentUserToken, PrefsHelper.getToken(context))
    }

    @Test
    fun forgotPasswordCodeResetThenNewPasswordSignsIn() {
        val email = newUser()
        start()
        click("Forgot Password?")
        type("Email", email)
        click("Send Reset Email")
        compose.waitForText("Enter Code")
        click("Resend Email")
        compose.waitForText("Reset email resent successfully!")
        val mail = TestBackend.lastMail(email)!!
        assertEquals("recovery", mail["type"])
        click("Enter Code")
        compose.waitForText("Enter Reset Code")
        type("Verification Code", mail["code"] as String)
        click("Verify")
        compose.waitForText("Confirm New Password")
        // Refused before anything is sent: too short, then a mismatch.
        type("New Password (min 6 chars)", "abc")
        type("Confirm New Password", "abc")
        click("Update Password")
        compose.waitForText("Password must be at least 6 characters.")
        type("New Password (min 6 chars)", "newpass456")
        click("Update Password")
        compose.waitForText("Passwords do not match.")
        type("Confirm New Password", "newpass456")
        click("Update Password")
        compose.waitForText(DASHBOARD)
        val session = runBlocking { SupabaseClient.auth.signIn(request = AuthRequest(email = email, password = "newpass456")) }
        assertNotNull(session.access_token)
    }

    @Test
    fun googleSignInWithoutProviderOpensBrowser() {
        // No account provider on this device: without the credential service Credential Manager fails at once.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val running = start()
        click("Continue with Google")
        var started: android.content.Intent? = null
        compose.waitUntil(15_000) {
            running.onActivity { started = shadowOf(it).nextStartedActivity }
            started != null
        }
        val url = started!!.data.toString()
        assertTrue(url, url.contains("/auth/v1/authorize?provider=google&redirect_to=com.example.app://callback"))
    }

    @Test
    fun idTokenFromCredentialManagerStoresSession() {
        val email = TestBackend.newEmail()
        val payload = Base64.encodeToString("""{"email":"$email","name":"G User"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val google = GoogleIdTokenCredential(email, "h.$payload.s", "G User", null, null, null, null)
        lateinit var activity: Context
        start().onActivity { activity = it }
        val fake = object : CredentialManager by CredentialManager.create(activity) {
            override suspend fun getCredential(context: Context, request: GetCredentialRequest) =
                GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, google.data))
        }
        var reached = false
        runBlocking { loginWithGoogle(fake, activity, { reached = true }, mutableStateOf(true), mutableStateOf<String?>(null)) }
        assertTrue(reached)
        assertFalse(SupabaseClient.isGuest)
        assertEquals(SupabaseClient.currentUserToken, PrefsHelper.getToken(activity))
        // The stored token is the new user's session.
        assertEquals(email, runBlocking { SupabaseClient.db.getProfile() }.single()["email"])
    }
}
