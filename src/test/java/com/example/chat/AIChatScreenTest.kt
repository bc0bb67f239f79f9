package com.example.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestBackend
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The AI chat from MainActivity against the stand-in, whose reply names the model that answered,
 * the system instruction, the last user message and the number of turns it was sent.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AIChatScreenTest {
    @get:Rule
    val compose = TestBackend.composeRule()

    @Before
    fun setUp() = TestBackend.reset()

    @After
    fun tearDown() = TestBackend.finish()

    private val prompt = "You are NOVA, the assistant of a QR code studio."

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Starts the app (the session is stored before MainActivity starts) and opens the AI chat. */
    private fun openChat(signedIn: Boolean, fail: String? = null) {
        TestBackend.config(fail = fail)
        if (signedIn) TestBackend.signUpAndStore(ApplicationProvider.getApplicationContext())
        TestBackend.launch()
        if (!signedIn) {
            // A guest reaches the dashboard through the login screen's guest entry and the plans screen.
            waitForText("Guest Mode")
            compose.onNodeWithText("Guest Mode").performClick()
            waitForText("Full Access Active")
            compose.onNodeWithText("Full Access Active").performClick()
        }
        waitForText("AI Chat")
        compose.onNodeWithText("AI Chat").performClick()
    }

    private fun askAndAwait(message: String, expectedReply: String) {
        waitForText("Ask NOVA anything...")
        compose.onNode(hasSetTextAction()).performTextInput(message)
        compose.onNodeWithContentDescription("Send").performClick()
        waitForText(expectedReply)
    }

    @Test
    fun twoMessagesInARowEachGetTheirReply() {
        openChat(signedIn = true)
        askAndAwait("What is a QR code?",
            "gemini-2.0-flash stand-in reply — instruction: $prompt — you said: What is a QR code? — turns: 1")
        // The second request carries the whole conversation: question, reply, question.
        askAndAwait("Make one for my site",
            "gemini-2.0-flash stand-in reply — instruction: $prompt — you said: Make one for my site — turns: 3")
    }

    @Test
    fun failureOfTheFirstServiceIsAnsweredByTheOther() {
        openChat(signedIn = true, fail = "gemini")
        askAndAwait("Hello NOVA",
            "google/gemini-2.0-flash-001 stand-in reply — instruction: $prompt — you said: Hello NOVA — turns: 1")
    }

    @Test
    fun guestSeesTheSignInButtonThatLeadsToLogin() {
        openChat(signedIn = false)
        waitForText("Log in or sign up")
        compose.onNodeWithText("Log in or sign up").performClick()
        waitForText("Welcome Back")
    }
}
