/*
 * Drives the settings screen from a signed-in session and checks that each change reaches the
 * server profile, the stored prefs or the theme in use. openSettings must come first in each test:
 * it signs up, launches, opens settings and keeps the email and scenario for later checks. node()
 * scrolls the lazy list to a text before using it. profile() and signInWorks() query the backend
 * directly, so assertions poll until the updates land.
 */
package com.example.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestBackend
import com.example.data.AuthRequest
import com.example.data.SupabaseClient
import com.example.ui.theme.EmeraldColorScheme
import com.example.ui.theme.ThemeState
import com.example.util.PrefsHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @get:Rule
    val rule = TestBackend.composeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The account's original email, set in openSettings, used to prove the old password still
     * works.
     */
    private lateinit var email: String
    /**
     * Kept so the theme test can draw the activity's window into a bitmap.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() = TestBackend.reset()

    @After
    fun tearDown() = TestBackend.finish()

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Signed in before the start, so MainActivity restores the session and opens the dashboard. */
    private fun openSettings() {
        email = TestBackend.signUpAndStore(context)
        scenario = TestBackend.launch()
        // The settings icon is waited for separately because it has no text to match.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Settings").performClick()
        waitFor("Update Name")
        // Waits for the screen to settle so the list can be scrolled before the first action.
        rule.waitForIdle()
    }

    /**
     * Scrolling by index makes the lazy list compose items off screen. Afterwards the text is
     * matched on its own and must hit exactly one node.
     */
    private fun node(text: String) =
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)).let { rule.onNodeWithText(text) }

    /**
     * performTextInput appends to the field's current text rather than replacing it.
     */
    private fun type(label: String, value: String) = node(label).performTextInput(value)

    /**
     * single() fails unless the backend returns exactly one profile row.
     */
    private fun profile() = runBlocking { SupabaseClient.db.getProfile() }.single()

    private fun signInWorks(mail: String, password: String) =
        runCatching { runBlocking { SupabaseClient.auth.signIn(request = AuthRequest(mail, password)) } }.isSuccess

    @Test
    fun accountNameEmailAndPasswordReachTheServer() {
        openSettings()
        type("New Account Name", "Renamed User")
        node("Update Name").performClick()
        // The rename is sent asynchronously, so the profile is polled until full_name changes.
        rule.waitUntil(10_000) { profile()["full_name"] == "Renamed User" }

        // A fresh address avoids clashing with the account just created.
        val newEmail = TestBackend.newEmail()
        type("New Email Address", newEmail)
        node("Update Email").performClick()
        rule.waitUntil(10_000) { profile()["email"] == newEmail }

        type("Password", "newsecret1")
        type("Confirm New Password", "newsecret1")
        node("Update Password").performClick()
        // Signing in with the new email and the new password proves both updates reached the
        // server.
        rule.waitUntil(10_000) { signInWorks(newEmail, "newsecret1") }
    }

    @Test
    fun mismatchedConfirmationIsRefusedBeforeSending() {
        openSettings()
        type("Password", "newsecret1")
        type("Confirm New Password", "newsecret2")
        node("Update Password").performClick()
        // The refusal is shown on screen without a server call.
        waitFor("Passwords do not match.")
        rule.waitForIdle()
        // The old password still signs in and the new one does not, so nothing was sent.
        assertTrue(signInWorks(email, "secret123"))
        assertFalse(signInWorks(email, "newsecret1"))
    }

    @Test
    fun germanShowsGermanTexts() {
        openSettings()
        node("German").performClick()
        // The heading appears in German once the language applies.
        waitFor("Einstellungen")
        rule.onNodeWithText("Deutsch").assertExists()
        // The choice is stored locally as de, and is then polled on the server profile.
        assertEquals("de", PrefsHelper.getLanguage(context))
        rule.waitUntil(10_000) { profile()["language"] == "de" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeAppliesAtOnceAndSyncs() {
        openSettings()
        node("Emerald").performClick()
        rule.waitForIdle()
        // The theme state changes at once, before any server round trip.
        assertEquals("emerald", ThemeState.currentTheme.value)
        assertEquals("emerald", PrefsHelper.getTheme(context))
        rule.waitUntil(10_000) { profile()["theme"] == "emerald" }

        // The upgrade button is filled with MaterialTheme's primary: now emerald's.
        val bounds = node("Upgrade to Pro").fetchSemanticsNode().boundsInWindow
        // Filled inside onActivity, which runs on the main thread with the activity.
        lateinit var bitmap: Bitmap
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // Drawing the decor view renders the whole window into an ARGB_8888 bitmap sized to
            // it.
            root.draw(Canvas(bitmap))
        }
        // Reads one row of pixels across the button's middle, from its left edge to its right.
        val y = bounds.center.y.toInt()
        val row = (bounds.left.toInt() until bounds.right.toInt()).map { bitmap.getPixel(it, y) }
        // Any pixel that exactly equals emerald's primary passes, since anti-aliased edges may
        // differ.
        assertTrue(row.contains(EmeraldColorScheme.primary.toArgb()))
    }

    @Test
    fun signOutAsksThenReturnsToLogin() {
        openSettings()
        node("Sign Out").performClick()
        waitFor("Are you sure you want to sign out?")
        // The confirm button here reads Log Out.
        rule.onNodeWithText("Log Out").performClick()
        waitFor("Welcome Back")
        assertNull(PrefsHelper.getToken(context))
        assertNull(PrefsHelper.getRefreshToken(context))
        // All three tokens must be gone after confirming.
        assertNull(SupabaseClient.currentUserToken)
    }
}
