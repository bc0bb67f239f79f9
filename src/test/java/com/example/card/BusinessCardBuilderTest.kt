/*
 * Drives the business card builder under Robolectric with native drawing, starting each test from
 * a stored session so the app opens on the dashboard. Helpers open the builder and type three
 * contact fields. Tests then either save and manage cards, or trigger shares and exports: each one
 * starts a chooser that chooser() pulls from the shadow activity, and sharedPng() reads the PNG
 * back from the cache folder named by the share URI. decode() runs ZXing over those pixels, so QR
 * assertions compare the payload with the vCard built from the same three values.
 */
package com.example.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestBackend
import com.example.model.BusinessCard
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A signed-in user (stored session: MainActivity opens the dashboard) in the card builder. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BusinessCardBuilderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Set by setUp's onActivity; chooser() reads started intents from this activity's shadow, so
     * it must be set before any share or export.
     */
    private lateinit var activity: Activity

    @get:Rule
    val rule = TestBackend.composeRule()

    /**
     * These three values are typed into the form, feed the expected vCard, and are the text that
     * saved-card lookups match.
     */
    private val name = "Ada Lovelace"
    private val phone = "+44 20 7946 0001"
    private val email = "ada@engine.example"
    // The editor starts from a new BusinessCard, so this is the vCard of what was typed.
    private val vCard = BusinessCard(fullName = name, phoneMobile = phone, email = email).toVCardString()

    /**
     * Order matters: reset clears earlier state, the session is stored before launch so
     * MainActivity skips login, and the activity is kept for the shadow lookups.
     */
    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signUpAndStore(context)
        TestBackend.launch().onActivity { activity = it }
    }

    @After
    fun tearDown() = TestBackend.finish()

    /**
     * Waits for exactly count matches, not at least count, so a duplicate passes only once a
     * second node shows the name and a delete only once one is gone.
     */
    private fun waitFor(matcher: SemanticsMatcher, count: Int = 1) =
        rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().size == count }

    /**
     * Scrolls before clicking because buttons may sit below the visible height.
     */
    private fun click(matcher: SemanticsMatcher) = rule.onNode(matcher).performScrollTo().performClick()

    private fun openBuilder() {
        // The dashboard's entry is waited for first because launch returns before the first screen
        // is composed.
        waitFor(hasText("Card Builder"))
        rule.onNodeWithText("Card Builder").performClick()
        waitFor(hasText("Business Card Builder"))
    }

    private fun openBuilderAndType() {
        openBuilder()
        for ((label, value) in listOf("Full Name" to name, "Mobile Phone" to phone, "Email" to email)) {
            // Each field is found by its label together with a set-text action, and replacement
            // overwrites whatever the field already held instead of appending.
            rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)
        }
    }

    /** The next share chooser the app starts, and the intent it offers (the exports post to Dispatchers.Main). */
    private fun chooser(): Intent {
        // Each poll idles the main looper so exports posted to the main thread can run and start
        // the chooser; without this, the wait can time out at 30 seconds.
        rule.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).peekNextStartedActivity() != null
        }
        // nextStartedActivity removes the intent it returns, so the next call only sees a later
        // start.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and the double bang fails the
        // test when that extra is missing.
        @Suppress("DEPRECATION")
        return started.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** The PNG the share intent carries: cacheDir/shared_images/<the uri's file name>. */
    private fun sharedPng(share: Intent): Bitmap {
        @Suppress("DEPRECATION")
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Only the URI's last path segment is used, rebuilt under cacheDir/shared_images, so the
        // URI's authority and prefix play no part.
        val file = File(File(context.cacheDir, "shared_images"), uri.lastPathSegment!!)
        return file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    private fun decode(bmp: Bitmap): String {
        // getPixels fills one ARGB int per pixel, row by row, with a stride of the bitmap width.
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))
        // TRY_HARDER makes ZXing search more thoroughly. decode throws when no code is found,
        // which fails the test rather than returning empty text.
        return QRCodeReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    /** A saved card's header buttons, in SavedCardBoxContent's order: export, duplicate, share, delete. */
    private fun savedCardAction(card: Int, action: Int) =
        rule.onAllNodes(hasText(name) and hasClickAction())[card].performScrollTo().onChildren()[action]

    @Test
    fun savedCardIsListedAfterReopeningThenDuplicatedAndDeleted() {
        // The card must be typed and saved before going back, because the reopened editor starts
        // from a new card.
        openBuilderAndType()
        click(hasText("Save Card") and hasClickAction())
        rule.onNodeWithContentDescription("Back").performClick()
        // Reopened, the editor holds a new card: the typed name is only in the saved list.
        openBuilder()
        // At this point the name appears only once, in the saved list.
        waitFor(hasText(name))
        // Index 1 in the header order is duplicate.
        savedCardAction(0, 1).performClick()
        // The copy shows the same name, so two matches are expected.
        waitFor(hasText(name), 2)
        // This deletes the second card, index 3 being delete, which leaves one match.
        savedCardAction(1, 3).performClick()
        waitFor(hasText(name), 1)
    }

    @Test
    fun sharesTheVCardAndExportsItsQrAndEveryCardView() {
        openBuilderAndType()
        // The vCard is shared as text, not as a file, so it is read from the intent's extras.
        click(hasText("Share vCard") and hasClickAction())
        val vCardShare = chooser()
        assertEquals("text/x-vcard", vCardShare.type)
        // The whole string must match exactly, so any difference in field order or line endings
        // fails.
        assertEquals(vCard, vCardShare.getStringExtra(Intent.EXTRA_TEXT))

        click(hasText("Save QR") and hasClickAction())
        // The QR export goes through the same chooser, and its PNG must decode back to the
        // identical vCard.
        assertEquals(vCard, decode(sharedPng(chooser())))

        // Front and back are card-sized, the contact page portrait, the full view both cards on white.
        val views = listOf(
            "Front Card View" to (1050 to 600), "Back Card (QR Code View)" to (1050 to 600),
            "Digital Contact View" to (720 to 1280), "Combined Full Card View" to (1050 to 1380)
        )
        // Each pass opens the export menu again and picks one view, so each pass consumes one
        // chooser.
        for ((view, size) in views) {
            click(hasText("Export PNG") and hasClickAction())
            rule.onNode(hasText(view) and hasClickAction()).performClick()
            val png = sharedPng(chooser())
            // Sizes are compared as width-to-height pairs, e.g. the contact page must be 720 wide
            // and 1280 tall.
            assertEquals(size, png.width to png.height)
            // The card's own background (the default template's sky blue) fills a corner of the card.
            val corner = if (view.startsWith("Combined")) png.getPixel(90, 90) else png.getPixel(30, 30)
            // Red, green and blue are taken with shifts 16, 8 and 0, and each must be within 11 of
            // the expected value. For example, a red channel of 0xE0 (224) accepts 213 through
            // 235.
            assertTrue(listOf(16, 8, 0).all { abs((corner shr it and 255) - (0xE0F2FE shr it and 255)) < 12 })
            // Only the back view carries the QR code, so only it is decoded.
            if (view.startsWith("Back")) assertEquals(vCard, decode(png))
        }
    }

    @Test
    fun pngExportOfANameWithASlashIsWrittenIntoTheShareFolder() {
        openBuilder()
        // Only the name is set, so the export runs with the other fields empty.
        rule.onNode(hasSetTextAction() and hasText("Full Name")).performScrollTo().performTextReplacement("Ada/Lovelace")
        click(hasText("Export PNG") and hasClickAction())
        rule.onNode(hasText("Front Card View") and hasClickAction()).performClick()
        // sharedPng looks for the file directly under shared_images by the URI's last segment, so
        // this passes only if the slash does not put the PNG in a subfolder and the image still
        // decodes at front-card size.
        assertEquals(1050 to 600, sharedPng(chooser()).let { it.width to it.height })
    }
}
