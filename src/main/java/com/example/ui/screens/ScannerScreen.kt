/*
 * Lets the user capture or pick a picture and decodes a barcode from it with zxing. Both
 * activity-result launchers feed handlePicture. handlePicture moves decodeQrFromBitmap onto
 * Dispatchers.Default and then, back in the composition's scope, does one of two things: it clears
 * the message and hands the text to onScanFinished, or it stores an error text. Gallery results
 * pass through getBitmapFromUri first. A null from that call reaches handlePicture like any other
 * picture and ends as the not-found message. The message is the only mutable state the screen
 * keeps, and the buttons never disable, so a new capture may start while an earlier decode is
 * still running.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.util.TranslationHelper
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads a code from a picture: the device's camera app takes one (TakePicturePreview), or the
 * content picker supplies one from the gallery. A decoded text goes to onScanFinished; a picture
 * without a code shows a message and the screen stays. onLogout is part of the route's contract;
 * nothing here signs out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScannerScreen(
    onBack: () -> Unit,
    onScanFinished: (String) -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so leaving the screen cancels a decode still in
    // progress, and onScanFinished is then never called for it.
    val scope = rememberCoroutineScope()
    // Null hides the error line. The state is kept with remember rather than rememberSaveable, so
    // a recreated activity starts without the message.
    var message by remember { mutableStateOf<String?>(null) }

    // Decoding runs off the main thread; the result is handled back on the main thread, where
    // onScanFinished navigates.
    fun handlePicture(bitmap: Bitmap?) {
        scope.launch {
            // A null bitmap makes the let yield null without decoding, so it takes the same path
            // as a picture with no code in it.
            val text = withContext(Dispatchers.Default) { bitmap?.let { decodeQrFromBitmap(it) } }
            if (text != null) {
                // The message is cleared before navigating, so an earlier failure text is gone if
                // this composition is shown again.
                message = null
                onScanFinished(text)
            } else {
                message = TranslationHelper.t("No QR code found in this image.")
            }
        }
    }

    // A cancelled capture or pick returns null and changes nothing.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) handlePicture(bitmap)
    }
    // GetContent yields a content Uri, which is handed to getBitmapFromUri as a string. Its result
    // may be null, and handlePicture accepts that.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) handlePicture(getBitmapFromUri(context, uri.toString()))
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(TranslationHelper.t("Camera Scanner"), color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(Icons.Default.QrCodeScanner, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(96.dp))
            Spacer(Modifier.height(16.dp))
            Text(
                TranslationHelper.t("Scan codes quickly using your device camera."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(28.dp))
            // TakePicturePreview takes a Void? input, so null is the only argument launch can be
            // given. The result arrives as a Bitmap in memory, not as a saved file.
            Button(
                onClick = { cameraLauncher.launch(null) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Icon(Icons.Default.CameraAlt, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(TranslationHelper.t("Scan with Camera"), fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = { galleryLauncher.launch("image/*") },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Icon(Icons.Default.PhotoLibrary, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(TranslationHelper.t("Pick from Gallery"))
            }
            // The error line only takes part in the layout while a message is set; otherwise the
            // column keeps just its icon, text and two buttons.
            message?.let {
                Spacer(Modifier.height(20.dp))
                Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp, textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * zxing's reader over the picture's pixels. Transparent pixels count as white, the way a code with
 * a transparent background shows on screen. Null when no code is found.
 */
private fun decodeQrFromBitmap(bitmap: Bitmap): String? {
    val width = bitmap.width
    val height = bitmap.height
    // There is one ARGB int per pixel, so a 640×480 picture needs 307,200 ints. Memory grows with
    // the picture's area.
    val pixels = IntArray(width * height)
    // Offset 0 and stride width pack the rows back to back, so pixel (x, y) lands at index y *
    // width + x.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    for (i in pixels.indices) {
        // Alpha runs from 0 to 255. Alpha 100 becomes opaque white, while alpha 200 keeps its
        // colour unchanged. The luminance source reads only the colour channels, so a dark
        // transparent pixel would otherwise count as black.
        if (android.graphics.Color.alpha(pixels[i]) < 128) pixels[i] = android.graphics.Color.WHITE
    }
    return try {
        // RGBLuminanceSource turns each ARGB int into a grey level. HybridBinarizer then splits
        // the grey levels into black and white using local thresholds, which copes with uneven
        // lighting in photos.
        val binaryBitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        // No POSSIBLE_FORMATS hint is given, so MultiFormatReader tries every format it supports
        // and may return text from a barcode that is not a QR code. TRY_HARDER trades speed for a
        // more thorough search.
        MultiFormatReader().decode(binaryBitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
    } catch (e: ReaderException) {
        // ReaderException covers zxing's not-found, checksum and format failures. Any other
        // exception is not caught here.
        null
    }
}
