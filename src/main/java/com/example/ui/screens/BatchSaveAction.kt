/*
 * Builds a styled QR code for each entry using the shared configuration and saves each one that
 * was produced to the gallery. It then reports how many were saved and closes the batch dialog.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb

import com.example.model.QrConfiguration
import com.example.utils.QRCodeGenerator

class BatchSaveAction(
    private val lines: List<String>,
    private val context: Context,
    private val qrConfigState: MutableState<QrConfiguration>,
    private val showBatchDialogState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        var count = 0
        // Logo and background are loaded again for each entry because they are read inside the
        // loop. Every entry uses the current style.
        lines.forEachIndexed { index, content ->
            val bitmap = QRCodeGenerator.generateAdvancedQRCode(
                text = content,
                style = qrConfigState.value.style,
                logoBitmap = getLogoBitmap(context, qrConfigState.value.style.presetLogo, qrConfigState.value.style.foregroundColor.toArgb(), qrConfigState.value.style.customLogoUri),
                bgBitmap = getBitmapFromUri(context, qrConfigState.value.style.customBackgroundUri)
            )
            // A null result skips both the save and the count. With three entries and one null
            // bitmap, the toast reports 2.
            if (bitmap != null) {
                saveBitmapToGallery(context, bitmap)
                count++
            }
        }
        Toast.makeText(context, "Successfully generated & saved $count Batch QR codes!", Toast.LENGTH_LONG).show()
        showBatchDialogState.value = false
    }
}
