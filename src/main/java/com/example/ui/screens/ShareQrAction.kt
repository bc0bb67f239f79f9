/*
 * Generates the QR image for the current configuration and passes it to sharing when the plan
 * allows another generation. Otherwise it raises the plan-limit dialog. The image is also kept in
 * the shared bitmap state.
 */
package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb

import com.example.model.QrConfiguration
import com.example.util.PlanLimits
import com.example.utils.QRCodeGenerator

class ShareQrAction(
    private val context: Context,
    private val qrConfigState: MutableState<QrConfiguration>,
    private val qrBitmapState: MutableState<Bitmap?>,
    private val showPlanLimitDialogState: MutableState<Boolean>
) {
    operator fun invoke() {
        if (PlanLimits.canGenerate(context)) {
            val bmp = QRCodeGenerator.generateAdvancedQRCode(
                text = qrConfigState.value.content,
                style = qrConfigState.value.style,
                logoBitmap = getLogoBitmap(context, qrConfigState.value.style.presetLogo, qrConfigState.value.style.foregroundColor.toArgb(), qrConfigState.value.style.customLogoUri),
                bgBitmap = getBitmapFromUri(context, qrConfigState.value.style.customBackgroundUri)
            )
            qrBitmapState.value = bmp
            // Sharing is skipped for a null bitmap, but the null still replaces the stored one.
            if (bmp != null) shareQrCode(context, bmp)
            // Logged even when no bitmap was produced.
            PlanLimits.logGeneration(context)
        } else {
            showPlanLimitDialogState.value = true
        }
    }
}
