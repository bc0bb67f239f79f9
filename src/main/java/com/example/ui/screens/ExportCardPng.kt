/*
 * Renders one side of a business card to a bitmap, saves it to the photo gallery and offers a
 * cached PNG copy through the system share sheet. The coroutine starts on the main thread, does
 * the rendering and file work on the IO dispatcher, then returns to the main thread to open the
 * chooser. The side number picks both the file tag and the chooser label.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.model.BusinessCard
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * side 0, 1 and 2 are the named views; any other value falls into the Full case.
 */
fun exportCardPng(
    context: Context,
    card: BusinessCard,
    qrBitmap: Bitmap,
    side: Int = 0
) {
    // A failed render, file write or URI lookup is shown as a message instead of ending the app.
    CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, e ->
        Toast.makeText(context, "Export PNG: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
    }) {
        // Rendering, compression and file access run off the main thread, so the UI does not block
        // while the PNG is written.
        withContext(Dispatchers.IO) {
            val bitmapToSave = renderCardToBitmap(context, card, qrBitmap, side)

            // Any side outside 0 to 2, for example 5, gives the tag Full.
            val sideTag = when (side) {
                0 -> "Front"
                1 -> "Back_QR"
                2 -> "Digital_Contact"
                else -> "Full"
            }

            // 1. Save to Public Photo Gallery automatically!
            val savedToGallery = saveBitmapToPhotoGallery(context, bitmapToSave, card.fullName + "_" + sideTag)

            // 2. Also prepare a temporary share-cache file
            val sanitizedName = card.fullName.takeIf { it.isNotBlank() } ?: "business_card"
            // A blank fullName falls back to "business_card"; spaces and path separators become
            // underscores, so the file stays in the share folder.
            val fileName = "${sanitizedName.replace(" ", "_").replace(File.separatorChar, '_')}"
            val cacheDir = File(context.cacheDir, "shared_images")
            cacheDir.mkdirs()
            // The millisecond timestamp makes each export a new file, so exporting the same side
            // twice does not overwrite a copy that another app may still be reading.
            val pngFile = File(cacheDir, "card_${fileName}_${sideTag}_${System.currentTimeMillis()}.png")
            pngFile.outputStream().use {
                bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.flush()
            }

            // 3. Create the share intent
            val shareUri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pngFile)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_SUBJECT, "${card.fullName} Business Card ($sideTag View) PNG")
                putExtra(Intent.EXTRA_STREAM, shareUri)
                // Without this grant, the receiving app cannot open the content URI served by this
                // app's FileProvider.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val sideLabel = when (side) {
                0 -> "Front Card"
                1 -> "Back Card (QR)"
                2 -> "Digital Contact"
                else -> "Full Card"
            }

            // The chooser and toast are started back on the main thread, and the toast appears
            // only when the gallery save returned true.
            withContext(Dispatchers.Main) {
                try {
                    context.startActivity(Intent.createChooser(shareIntent, "Share $sideLabel"))
                    if (savedToGallery) {
                        Toast.makeText(context, "$sideLabel image saved to Photo Gallery!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
