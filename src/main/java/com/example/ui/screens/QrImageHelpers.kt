package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.example.model.PresetLogo
import com.example.ui.components.presetLogoEmoji
import java.io.File
import java.io.OutputStream

/**
 * Decodes the image behind a content or file URI string. Null, empty or undecodable input gives
 * null.
 */
fun getBitmapFromUri(context: Context, uri: String?): Bitmap? {
    if (uri.isNullOrEmpty()) return null
    return try {
        context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * The logo that the exported bitmap carries in its centre. A custom logo URI wins over the preset,
 * as in QrPreviewRenderer; a preset is drawn as the same symbol the preview shows, in colorArgb.
 * NONE without a custom logo gives null.
 */
fun getLogoBitmap(context: Context, presetLogo: PresetLogo, colorArgb: Int, customLogoUri: String?): Bitmap? {
    if (customLogoUri != null) return getBitmapFromUri(context, customLogoUri)
    if (presetLogo == PresetLogo.NONE) return null
    val symbol = presetLogoEmoji(presetLogo)
    val size = 128
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = colorArgb
        textSize = size * 0.75f
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    // Centres the glyph vertically: the baseline sits half the ascent-descent span below the middle.
    val baseline = size / 2f - (paint.ascent() + paint.descent()) / 2f
    Canvas(bitmap).drawText(symbol, size / 2f, baseline, paint)
    return bitmap
}

/**
 * Writes the bitmap as a PNG into the device's Pictures collection through MediaStore. Returns
 * false when the entry cannot be created or written.
 */
fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean = saveBitmapToPhotoGallery(context, bitmap, "QR")

/**
 * Shares the bitmap as a PNG from cacheDir/shared_images through the app's FileProvider.
 */
fun shareQrCode(context: Context, bitmap: Bitmap) {
    shareCachedFile(context, "qr_${System.currentTimeMillis()}.png", "image/png") {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

/**
 * Shares SVG markup as an .svg file, the same way as shareQrCode.
 */
fun shareQrSvg(context: Context, svg: String) {
    shareCachedFile(context, "qr_${System.currentTimeMillis()}.svg", "image/svg+xml") {
        it.write(svg.toByteArray())
    }
}

/**
 * Writes a file into cacheDir/shared_images (the folder the FileProvider's paths cover) and opens
 * the share chooser with it.
 */
private fun shareCachedFile(context: Context, name: String, mimeType: String, write: (OutputStream) -> Unit) {
    val dir = File(context.cacheDir, "shared_images")
    dir.mkdirs()
    val file = File(dir, name)
    file.outputStream().use(write)
    val uri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(shareIntent, "Share QR Code"))
}
