/*
 * Exercises the QR studio as a signed-in free user: choosing type and style chips, saving to the
 * server and reopening, SVG and PNG export, sharing, batch generation and the daily limit.
 * openStudio registers MediaStore output streams so downloaded PNGs are captured in gallery, keyed
 * by insert number, and decode() reads them with ZXing. Saves go through save(), which advances
 * the main looper by hand while polling server rows. onScreen and inDialog tell apart buttons with
 * the same label inside and outside a dialog, such as Save and Generate QR Code.
 */
package com.example.studio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestBackend
import com.example.data.SupabaseClient
import com.example.model.EyeStyle
import com.example.model.PatternStyle
import com.example.model.QrStyle
import com.example.utils.QRCodeGenerator
import com.example.utils.QrStyleConverter
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A signed-in free user (stored session: MainActivity opens the dashboard) in a new studio. */
@RunWith(AndroidJUnit4::class)
// Width stays at the default 320dp: wider screens make a text field in a dialog never idle
// (robolectric/robolectric#8460).
@Config(qualifiers = "h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrStudioTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Set in setUp; its shadow supplies the content resolver and the started intents.
     */
    private lateinit var activity: Activity

    @get:Rule
    val rule = TestBackend.composeRule()

    @Before
    fun setUp() {
        // Reset comes before sign-up and the session is stored before launch, so the app opens
        // straight on the dashboard.
        TestBackend.reset()
        TestBackend.signUpAndStore(context)
        TestBackend.launch().onActivity { activity = it }
    }

    @After
    fun tearDown() = TestBackend.finish()

    /** PNGs written to the device's Pictures, by MediaStore insert number. */
    private val gallery = sortedMapOf<Int, ByteArrayOutputStream>()

    /**
     * Passes once at least one node matches, within 15 seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Excludes nodes under any dialog, so a screen button is not confused with a dialog button of
     * the same label.
     */
    private fun onScreen(text: String) = hasText(text) and hasClickAction() and !hasAnyAncestor(isDialog())
    private fun inDialog(text: String) = hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())
    private fun click(matcher: SemanticsMatcher) {
        // performScrollTo moves only the closest scroller: bring a chip's sideways row into view first.
        val row = rule.onAllNodes(hasScrollAction() and hasAnyAncestor(hasScrollAction()) and hasAnyDescendant(matcher))
        // Only the first matching row is scrolled, and only when one exists.
        if (row.fetchSemanticsNodes().isNotEmpty()) row[0].performScrollTo()
        rule.onNode(matcher).performScrollTo().performClick()
    }
    /**
     * Fields are found by their placeholder text, and the typed text is appended.
     */
    private fun type(placeholder: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(placeholder)).performScrollTo().performTextInput(text)
    private fun rows() = runBlocking { SupabaseClient.db.getSavedQrs() }

    private fun openStudio() {
        waitFor(hasText("Create New QR"))
        rule.onNodeWithText("Create New QR").performClick()
        waitFor(hasText("Select a QR Type"))
        val resolver = shadowOf(activity.contentResolver)
        // Inserts whose URI ends in 1 through 10 write into gallery, so at most ten downloads per
        // test are captured. getOrPut reuses the stream if the same number is written twice.
        for (i in 1..10) {
            resolver.registerOutputStreamSupplier(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$i")) {
                gallery.getOrPut(i) { ByteArrayOutputStream() }
            }
        }
    }

    private fun decode(png: ByteArray): String {
        val bmp = BitmapFactory.decodeByteArray(png, 0, png.size)
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        // The default background is transparent: read it as white.
        for (i in px.indices) if (px[i] ushr 24 < 128) px[i] = -1
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))
        // TRY_HARDER makes ZXing search more thoroughly; decode throws if no code is found.
        return QRCodeReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    private fun save(title: String) {
        click(onScreen("Save"))
        // Replacement clears any title the dialog suggests.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(title)
        rule.onNode(inDialog("Save")).performClick()
        // The main looper's clock is moved on by hand while the save runs: under Robolectric,
        // Compose's idling can wait forever once a dialog's text field was edited.
        rule.waitUntil(15_000) {
            // Each poll moves the main clock on by 100 ms so the save's posted work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The save counts as done only once a row with this title is on the server.
            rows().any { it.title == title }
        }
    }

    @Test
    fun wifiCodeSavesToTheServerAndReopensWithTypeContentAndStyle() {
        openStudio()
        rule.onNodeWithText("Enter content").assertExists()
        // The first "WiFi" is the type chip; the preset logo row has one too.
        rule.onAllNodesWithText("WiFi")[0].performScrollTo().performClick()
        // Typing the WiFi fields proves the type switch replaced the plain content field.
        type("Network Name (SSID)", "Home")
        type("Password", "pw;123")
        // The colour chip's tag carries the same ARGB value that the expected style uses.
        click(hasTestTag("fg-ffdc2626"))
        click(onScreen("Dots"))
        click(onScreen("Circle"))
        // The plain-text field is gone once WiFi is chosen.
        rule.onNodeWithText("Enter content").assertDoesNotExist()
        save("Home WiFi")

        // The semicolon in the password is escaped, so scanners read the whole password.
        val content = "WIFI:T:WPA;S:Home;P:pw\\;123;;"
        // The expected style changes only the colour, pattern and eye from the QrStyle defaults.
        val style = QrStyle(foregroundColor = Color(0xFFDC2626), patternStyle = PatternStyle.DOTS, eyeStyle = EyeStyle.CIRCLE)
        rows().single().let {
            // The stored type name is WIFI, together with the escaped content.
            assertEquals(listOf(content, "WIFI"), listOf(it.content, it.typeName))
            assertEquals(style, QrStyleConverter.fromJson(it.styleJson))
        }
        // Saved again before leaving, the new project updates the row that its first save inserted.
        save("My WiFi")
        // There is still one row, now carrying the second title.
        assertEquals(listOf("My WiFi"), rows().map { it.title })

        rule.onNodeWithContentDescription("Back").performClick()
        waitFor(hasText("My WiFi"))
        rule.onNodeWithText("My WiFi").performClick()
        waitFor(hasText("Select a QR Type"))
        // The reopened studio restores type, colour, pattern and eye, each shown as selected.
        rule.onAllNodesWithText("WiFi")[0].assertIsSelected()
        rule.onNode(hasTestTag("fg-ffdc2626")).assertIsSelected()
        rule.onNode(onScreen("Dots")).assertIsSelected()
        rule.onNode(onScreen("Circle")).assertIsSelected()
        // Saved again, the opened project updates its own row with the content it came back with.
        save("Home WiFi 2")
        // Still one row, with the new title and unchanged content, type and style.
        rows().single().let {
            assertEquals(listOf("Home WiFi 2", content, "WIFI"), listOf(it.title, it.content, it.typeName))
            assertEquals(style, QrStyleConverter.fromJson(it.styleJson))
        }
    }

    @Test
    fun exportWritesAPngThatDecodesToTheContentAndAnSvgWithOneShapePerModule() {
        openStudio()
        type("Enter text...", "hello export")
        click(onScreen("Generate QR Code"))
        // The SVG draws each module as one shape: one element (after the background) per dark module.
        val modules = QRCodeGenerator.generateMatrix("hello export")!!
        // Index i maps to x = i % width and y = i / width; with a width of 21, index 22 is (1, 1).
        val dark = (0 until modules.width * modules.height).count { modules[it % modules.width, it / modules.width] }
        // The SVG button belongs to the dialog that Generate opens.
        rule.onNode(inDialog("SVG")).performClick()
        // The chooser's inner intent carries the file URI in EXTRA_STREAM.
        val svg = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Counts opening rect and circle tags followed by a space, minus one for the background,
        // which must equal the number of dark modules.
        assertEquals(dark, Regex("<(rect|circle) ").findAll(File(context.cacheDir, "shared_images/${svg.lastPathSegment}").readText()).count() - 1)
        rule.onNode(inDialog("Download")).performClick()
        // Exactly one image was written, and it decodes to the typed text.
        assertEquals(listOf("hello export"), gallery.values.map { decode(it.toByteArray()) })
    }

    @Test
    fun shareOpensTheChooserWithThePng() {
        openStudio()
        type("Enter text...", "hello share")
        click(onScreen("Share"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val png = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // A send action with a stream from the app's FileProvider authority.
        assertEquals(listOf(Intent.ACTION_SEND, "com.example.fileprovider"), listOf(send.action, png.authority))
        // The shared PNG is read from the cache folder by the URI's last segment and must decode
        // to the typed text.
        assertEquals("hello share", decode(File(context.cacheDir, "shared_images/${png.lastPathSegment}").readBytes()))
    }

    @Test
    fun batchSavesOneImagePerNonEmptyLine() {
        openStudio()
        click(onScreen("Batch"))
        // An empty line and a spaces-only line sit between the two real lines and after them.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("first\n\n  \nsecond\n")
        rule.onNode(inDialog("Generate QR Code")).performClick()
        // The batch runs while its dialog is open; the dialog closing marks the end.
        rule.waitUntil(15_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        // Exactly two images, in insert order, one per non-empty line.
        assertEquals(listOf("first", "second"), gallery.values.map { decode(it.toByteArray()) })
    }

    @Test
    fun sixthGenerationOfTheDayShowsTheLimitDialog() {
        openStudio()
        type("Enter text...", "limit")
        // Five generations each open the result dialog and close it with Cancel.
        repeat(5) {
            click(onScreen("Generate QR Code"))
            rule.onNode(inDialog("Cancel")).performClick()
        }
        click(onScreen("Generate QR Code"))
        // The sixth shows the limit dialog instead of a result.
        rule.onNodeWithText("Daily Limit Reached").assertExists()
        // No Download button means the result dialog did not open.
        rule.onNodeWithText("Download").assertDoesNotExist()
    }
}
