/*
 * Saves an already drawn QR bitmap to the photo gallery and shares a cached PNG copy through the
 * system chooser. The gallery save, file write and FileProvider lookup run on the IO dispatcher,
 * then control returns to the main thread for the chooser and the confirmation toast. Failures are
 * caught by an outer try/catch rather than a coroutine exception handler, and are shown as a
 * toast.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.model.BusinessCard
import com.example.util.TranslationHelper
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun exportCardQr(context: Context, bitmap: Bitmap, card: BusinessCard) {
    CoroutineScope(Dispatchers.Main).launch {
        withContext(Dispatchers.IO) {
            try {
                // 1. Save to Photo Gallery
                val savedToGallery = saveBitmapToPhotoGallery(context, bitmap, card.fullName + "_QR")

                // 2. Also write to cache for instant sharing flow
                val cacheDir = File(context.cacheDir, "shared_images")
                cacheDir.mkdirs()
                // Only the timestamp names this file, so each QR export makes a new cache file and
                // the card's name is not part of it.
                val pngFile = File(cacheDir, "card_qr_${System.currentTimeMillis()}.png")
                FileOutputStream(pngFile).use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                // The authority is built from the package name and must match the FileProvider
                // declared for the app, or the lookup throws and the outer catch reports it.
                val uri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pngFile)

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                withContext(Dispatchers.Main) {
                    try {
                        context.startActivity(Intent.createChooser(shareIntent, "Share Card QR Code"))
                        if (savedToGallery) {
                            Toast.makeText(context, TranslationHelper.t("QR Code image saved to Photo Gallery!"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (se: Exception) {
                    }
                }
            } catch (e: Exception) {
                // The toast must be shown on the main thread, so the error message switches back
                // from IO before it appears.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Export QR: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
