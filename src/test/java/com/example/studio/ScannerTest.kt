/*
 * Drives the scanner screen in Robolectric by picking an image from the gallery. Before each test,
 * setUp resets the backend, signs up and stores a user, launches the app and keeps its activity.
 * pick opens the scanner, saves a bitmap as a PNG in the cache directory and answers the gallery
 * intent with that file's URI. One test picks a generated QR code and expects its text in the
 * studio. The other picks a blank image and expects a message while the scanner stays open.
 */
package com.example.studio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestBackend
import com.example.utils.QRCodeGenerator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Dashboard → scanner; the gallery picker answers with a PNG file. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var activity: Activity

    @get:Rule
    val rule = TestBackend.composeRule()

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signUpAndStore(context)
        // The activity is kept so that pick can read the intents it started and send results back
        // through its shadow.
        TestBackend.launch().onActivity { activity = it }
    }

    @After
    fun tearDown() = TestBackend.finish()

    /**
     * Compose updates the screen asynchronously, so this polls for up to 15,000 ms until at least
     * one node matches.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun pick(picture: Bitmap) {
        waitFor(hasText("Scanner"))
        rule.onNodeWithText("Scanner").performClick()
        waitFor(hasText("Pick from Gallery"))
        rule.onNodeWithText("Pick from Gallery").performClick()
        val file = File(context.cacheDir, "picked.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The click started the gallery request, and checking that its action is GET_CONTENT
        // confirms it is the content picker.
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // Sending RESULT_OK with the file URI acts as the gallery's answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun pictureOfACodeOpensTheStudioWithItsText() {
        // The `!!` makes the test throw if generateQRCode returns null.
        pick(QRCodeGenerator.generateQRCode("scanned text 42")!!)
        // Requiring a set-text action means the scanned text must appear in an editable field, not
        // just in any label.
        waitFor(hasSetTextAction() and hasText("scanned text 42"))
        rule.onNodeWithText("Select a QR Type").assertExists()
    }

    @Test
    fun pictureWithoutACodeShowsTheMessageAndStays() {
        // A plain white 200×200 image has no code to decode.
        pick(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.WHITE) })
        waitFor(hasText("No QR code found in this image."))
        // The gallery button is still there, which shows the screen did not leave the scanner.
        rule.onNodeWithText("Pick from Gallery").assertExists()
    }
}
