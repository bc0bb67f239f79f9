package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb

import com.example.model.QrConfiguration
import com.example.util.PlanLimits
import com.example.utils.QRCodeGenerator

/**
 * Builds the QR image for the current configuration and opens the export dialog when the plan
 * allows another generation. Otherwise it opens the plan-limit dialog instead.
 */
class ExportQrAction(
    private val context: Context,
    private val qrConfigState: MutableState<QrConfiguration>,
    private val qrBitmapState: MutableState<Bitmap?>,
    private val showExportDialogState: MutableState<Boolean>,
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
            // The bitmap may be null. It is stored, and the export dialog opens either way.
            qrBitmapState.value = bmp
            showExportDialogState.value = true
            // Logged after generation, so each allowed call counts once against the limit whether
            // or not a bitmap was produced.
            PlanLimits.logGeneration(context)
        } else {
            showPlanLimitDialogState.value = true
        }
    }
}
