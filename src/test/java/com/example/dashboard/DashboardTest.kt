/*
 * Tests the dashboard: project order, favourite and delete actions that change server rows,
 * opening a project in the studio, sign-out, the settings link to the refund policy, and the guest
 * path. Most tests start with signedInWithProjects, which stores a session, inserts three projects
 * through the client while a token is set by hand, clears that token and launches. Assertions
 * combine waits on semantics nodes with direct reads of the server rows through SupabaseClient.db.
 */
package com.example.dashboard

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestBackend
import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient
import com.example.model.QrStyle
import com.example.util.PrefsHelper
import com.example.utils.QrStyleConverter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardTest {
    @get:Rule
    val compose = TestBackend.composeRule()
    /**
     * Used to store the session and to read the tokens and prefs back after sign-out.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = TestBackend.reset()

    @After
    fun tearDown() = TestBackend.finish()

    /** A stored session (so the start lands on the dashboard) with three projects, inserted out of time order. */
    private fun signedInWithProjects() {
        TestBackend.signUpAndStore(context)
        // The client gets the stored token only while inserting, so the rows belong to the
        // signed-up user.
        SupabaseClient.currentUserToken = PrefsHelper.getToken(context)
        runBlocking {
            // The timestamps are inserted in the order 2000, 1000, 3000, so a screen order of
            // Newest, Middle, Oldest shows sorting by timestamp rather than by insertion order.
            for ((title, time) in listOf("Middle" to 2000L, "Oldest" to 1000L, "Newest" to 3000L)) {
                SupabaseClient.db.insertQr(SavedQrRemote(title = title, content = "text of $title", typeName = "TEXT",
                    timestamp = time, isFavorite = false, styleJson = QrStyleConverter.toJson(QrStyle())))
            }
        }
        // Cleared before launch, so the launched app starts with no token already set in the
        // client.
        SupabaseClient.currentUserToken = null
        TestBackend.launch()
    }

    /**
     * With gone false it waits until at least one node matches; with gone true it waits until none
     * does. Either way the limit is 15 seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher, gone: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() == gone
    }

    /**
     * A smaller y means higher on screen. fetchSemanticsNode fails if the title matches no node or
     * several.
     */
    private fun top(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().positionInRoot.y

    /**
     * Callers compare these as ordered lists, so they depend on the order getSavedQrs returns.
     */
    private fun serverRows() = runBlocking { SupabaseClient.db.getSavedQrs() }

    /**
     * Picks the button with this content description inside the row that shows the given title,
     * since every row has the same buttons.
     */
    private fun inRow(title: String, action: String) = hasContentDescription(action) and hasAnyAncestor(hasText(title))

    @Test
    fun listsNewestFirstAndTogglesAndDeletesOnTheServer() {
        signedInWithProjects()
        waitFor(hasText("Oldest"))
        // The order is strict in y, so Newest must be drawn above Middle and Middle above Oldest.
        assertTrue(top("Newest") < top("Middle") && top("Middle") < top("Oldest"))

        // Home tab's favourite toggle.
        compose.onNode(inRow("Newest", "Favorite")).performClick()
        // Waiting for the toggled state, not just the click, means the UI has taken the change
        // before the server is read.
        waitFor(inRow("Newest", "Favorite") and isOn())
        // Only the first row, Newest, is now a favourite on the server.
        assertEquals(listOf(true, false, false), serverRows().map { it.isFavorite })

        // History tab's delete asks first.
        compose.onNodeWithText("History").performClick()
        waitFor(inRow("Oldest", "Delete"))
        compose.onNode(inRow("Oldest", "Delete")).performClick()
        // Checked before confirming, so deletion does not happen on the first tap.
        compose.onNodeWithText("Are you sure you want to delete this QR code?").assertExists()
        compose.onNodeWithText("Yes").performClick()
        // The row must leave the screen, not just the server.
        waitFor(hasText("Oldest"), gone = true)
        // The server keeps the other two in the same order.
        assertEquals(listOf("Newest", "Middle"), serverRows().map { it.title })
    }

    @Test
    fun openingAProjectShowsItInTheStudio() {
        signedInWithProjects()
        waitFor(hasText("Middle"))
        compose.onNodeWithText("Middle").performClick()
        // The project's content shows up in an editable field, which places the user in the studio
        // with that project loaded.
        waitFor(hasSetTextAction() and hasText("text of Middle"))
    }

    @Test
    fun signOutAsksThenLandsOnLoginWithTokensCleared() {
        signedInWithProjects()
        waitFor(hasText("Profile"))
        compose.onNodeWithText("Profile").performClick()
        waitFor(hasText("Test User"))
        // The signed-up account is shown as a free member.
        compose.onNodeWithText("FREE MEMBER").assertExists()
        compose.onNodeWithText("Sign Out").performClick()
        compose.onNodeWithText("Are you sure you want to sign out?").assertExists()
        compose.onNodeWithText("Yes").performClick()
        waitFor(hasText("Welcome Back"))
        // Sign-out must clear both stored tokens and the client's token, so a restart would not
        // restore the session.
        assertNull(PrefsHelper.getToken(context))
        assertNull(PrefsHelper.getRefreshToken(context))
        assertNull(SupabaseClient.currentUserToken)
    }

    @Test
    fun settingsRefundLinkOpensLegalTabTwo() {
        signedInWithProjects()
        waitFor(hasContentDescription("Settings"))
        compose.onNodeWithContentDescription("Settings").performClick()
        // Waiting for the dashboard's main action to go away confirms settings has replaced the
        // dashboard.
        waitFor(hasText("Create New QR"), gone = true)
        // The link can be below the fold, so the scrollable list is scrolled to it first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Refund Policy"))
        compose.onNodeWithText("Refund Policy").performClick()
        // Only tab 2's document carries this subtitle.
        waitFor(hasText("3-Day Money-Back Guarantee"))
    }

    /** No stored session: login's "Guest Mode" link opens the plans, titled from the stand-in's Pro plan. */
    @Test
    fun guestSeesTheGuestStateAndCanGoToLogin() {
        // Nothing was stored, so MainActivity starts on the login screen.
        TestBackend.launch()
        waitFor(hasText("Guest Mode"))
        compose.onNodeWithText("Guest Mode").performClick()
        waitFor(hasText("Unlimited generations and premium styles"))
        compose.onNodeWithText("Full Access Active").performScrollTo().performClick()
        // A guest who reaches the dashboard sees this prompt where account features would be.
        waitFor(hasText("To use this feature, please register for an account or log in."))
        compose.onNodeWithText("Profile").performClick()
        waitFor(hasText("Guest User"))
        compose.onNodeWithText("Register / Log In").performClick()
        waitFor(hasText("Welcome Back"))
    }
}
