/*
 * Encodes text as a QR code with ZXing and renders it four ways: a styled Android bitmap, an SVG
 * string, a raw BitMatrix, or a plain two-color bitmap. Every entry point returns null for empty
 * text, sets up encode hints, encodes, and then walks the matrix cell by cell. The styled
 * renderers pass each dark cell to isFinderPattern. That choice decides whether the cell is drawn
 * with the eye style or the data pattern style from QrStyle. WriterException is printed and turned
 * into null, and no state is kept between calls.
 */
package com.example.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.example.model.EyeStyle
import com.example.model.PatternStyle
import com.example.model.QrStyle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.EnumMap

object QRCodeGenerator {

    /**
     * Draws in a fixed order: the background first, then the dark modules over it, then the logo
     * on top, so the logo covers the centre modules. Error correction level H lets scanners
     * recover the modules hidden under the logo and its plate. Only WriterException is caught; any
     * other exception, for example from Bitmap creation with a zero size, reaches the caller.
     */
    fun generateAdvancedQRCode(
        text: String,
        width: Int = 512,
        height: Int = 512,
        style: QrStyle,
        logoBitmap: Bitmap? = null,
        bgBitmap: Bitmap? = null
    ): Bitmap? {
        if (text.isEmpty()) return null

        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            // The margin is a one-module quiet zone that belongs to the returned matrix, so it is
            // counted in bitMatrix.width and height.
            hints[EncodeHintType.MARGIN] = 1
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H

            val writer = MultiFormatWriter()
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints)

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // 1. Draw Background
            if (bgBitmap != null) {
                // The background image is stretched to the exact output size, so its aspect ratio
                // is not kept.
                val scaledBg = Bitmap.createScaledBitmap(bgBitmap, width, height, true)
                canvas.drawBitmap(scaledBg, 0f, 0f, null)
            } else {
                canvas.drawColor(style.backgroundColor.toArgb())
            }

            // 2. Setup Paints
            val fgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The gradient runs diagonally over the whole image, from the top-left to the
            // bottom-right. A module's color therefore depends on where it sits in the image, not
            // on its own rect, and CLAMP holds the end colors past the line's ends.
            if (style.useGradient) {
                val shader = LinearGradient(
                    0f, 0f, width.toFloat(), height.toFloat(),
                    style.gradientColor1.toArgb(),
                    style.gradientColor2.toArgb(),
                    Shader.TileMode.CLAMP
                )
                fgPaint.shader = shader
            } else {
                fgPaint.color = style.foregroundColor.toArgb()
            }

            val modulesW = bitMatrix.width
            val modulesH = bitMatrix.height
            // Cell size is the output size divided by the matrix dimension. On a square output sqW
            // equals sqH, and most radii below are taken from sqW alone.
            val sqW = width.toFloat() / modulesW
            val sqH = height.toFloat() / modulesH

            // 3. Render Modules
            val eyeSize = 7
            for (i in 0 until modulesW) {
                for (j in 0 until modulesH) {
                    // Only dark cells are drawn. Light cells are left untouched, so the background
                    // color or image shows through them.
                    if (bitMatrix[i, j]) {
                        val isEye = isFinderPattern(i, j, modulesW, modulesH, eyeSize)
                        val left = i * sqW
                        val top = j * sqH
                        val right = left + sqW
                        val bottom = top + sqH
                        val rect = RectF(left, top, right, bottom)

                        if (isEye) {
                            // Draw eye markers
                            when (style.eyeStyle) {
                                EyeStyle.SQUARE -> {
                                    canvas.drawRect(rect, fgPaint)
                                }
                                EyeStyle.ROUNDED -> {
                                    // A corner radius of 40% of the cell rounds the square without
                                    // turning it into a circle, which would need 50%.
                                    canvas.drawRoundRect(rect, sqW * 0.4f, sqH * 0.4f, fgPaint)
                                }
                                EyeStyle.CIRCLE -> {
                                    // The radius is 0.55 of the cell width while circle centres
                                    // are one cell apart, so neighbouring circles overlap and
                                    // merge into a continuous eye outline.
                                    canvas.drawCircle(rect.centerX(), rect.centerY(), (sqW / 2f) * 1.1f, fgPaint)
                                }
                                EyeStyle.LEAF -> {
                                    val path = Path()
                                    // Radii come as x/y pairs for the top-left, top-right,
                                    // bottom-right and bottom-left corners. Only the top-left and
                                    // bottom-right corners are rounded, which gives the leaf shape
                                    // with two square corners.
                                    path.addRoundRect(
                                        rect,
                                        floatArrayOf(sqW * 0.6f, sqH * 0.6f, 0f, 0f, sqW * 0.6f, sqH * 0.6f, 0f, 0f),
                                        Path.Direction.CW
                                    )
                                    canvas.drawPath(path, fgPaint)
                                }
                                EyeStyle.DIAMOND -> {
                                    val path = Path()
                                    // The diamond joins the midpoints of the cell's four edges, so
                                    // it covers half of the cell's area.
                                    path.moveTo(rect.centerX(), rect.top)
                                    path.lineTo(rect.right, rect.centerY())
                                    path.lineTo(rect.centerX(), rect.bottom)
                                    path.lineTo(rect.left, rect.centerY())
                                    path.close()
                                    canvas.drawPath(path, fgPaint)
                                }
                            }
                        } else {
                            // Draw data pattern
                            when (style.patternStyle) {
                                PatternStyle.SQUARE -> {
                                    canvas.drawRect(rect, fgPaint)
                                }
                                PatternStyle.DOTS -> {
                                    // A radius of 0.4 of the cell width leaves a gap of 0.2 cells
                                    // between adjacent dots, so the data modules stay visibly
                                    // separate.
                                    canvas.drawCircle(rect.centerX(), rect.centerY(), (sqW / 2f) * 0.8f, fgPaint)
                                }
                                PatternStyle.ROUNDED -> {
                                    canvas.drawRoundRect(rect, sqW * 0.4f, sqH * 0.4f, fgPaint)
                                }
                                PatternStyle.DIAMOND -> {
                                    val path = Path()
                                    path.moveTo(rect.centerX(), rect.top)
                                    path.lineTo(rect.right, rect.centerY())
                                    path.lineTo(rect.centerX(), rect.bottom)
                                    path.lineTo(rect.left, rect.centerY())
                                    path.close()
                                    canvas.drawPath(path, fgPaint)
                                }
                                PatternStyle.STAR -> {
                                    val cx = rect.centerX()
                                    val cy = rect.centerY()
                                    // Four tips lie at r on the axes, and four inner vertices sit
                                    // at 0.3r on the diagonals. For example, with sqW 20, r is 9,
                                    // so the tips are 9 px from the centre and the inner corners
                                    // are 2.7 px along each axis.
                                    val r = sqW * 0.45f
                                    val path = Path()
                                    path.moveTo(cx, cy - r)
                                    path.lineTo(cx + r * 0.3f, cy - r * 0.3f)
                                    path.lineTo(cx + r, cy)
                                    path.lineTo(cx + r * 0.3f, cy + r * 0.3f)
                                    path.lineTo(cx, cy + r)
                                    path.lineTo(cx - r * 0.3f, cy + r * 0.3f)
                                    path.lineTo(cx - r, cy)
                                    path.lineTo(cx - r * 0.3f, cy - r * 0.3f)
                                    path.close()
                                    canvas.drawPath(path, fgPaint)
                                }
                                PatternStyle.GRID -> {
                                    // The tile is inset by 15% on every side and rounded. For
                                    // example, with sqW 20 the inset is 3, the tile is 14 px wide,
                                    // and the corner radius is 4 px.
                                    val shrink = sqW * 0.15f
                                    val tileRect = RectF(left + shrink, top + shrink, right - shrink, bottom - shrink)
                                    canvas.drawRoundRect(tileRect, sqW * 0.2f, sqH * 0.2f, fgPaint)
                                }
                            }
                        }
                    }
                }
            }

            // 4. Draw logo in center
            if (logoBitmap != null) {
                // The logo box is 20% of each output dimension, truncated to Int. For example, at
                // 512 px it is 102 px wide, and left is (512 - 102) / 2 = 205.
                val logoWidth = (width * 0.20f).toInt()
                val logoHeight = (height * 0.20f).toInt()
                val scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoWidth, logoHeight, true)
                val left = (width - logoWidth) / 2f
                val top = (height - logoHeight) / 2f

                val holeBg = Paint(Paint.ANTI_ALIAS_FLAG)
                // The plate behind the logo uses the style's background color even when a
                // background image was drawn. When that color is transparent, white is used
                // instead so the logo still sits on an opaque plate.
                holeBg.color = if (style.backgroundColor == Color.Transparent) Color.White.toArgb() else style.backgroundColor.toArgb()
                // The plate extends 16 px beyond the logo on each side with 16 px corners. This
                // clears the modules that would otherwise show around the logo's edges.
                canvas.drawRoundRect(left - 16f, top - 16f, left + logoWidth + 16f, top + logoHeight + 16f, 16f, 16f, holeBg)
                canvas.drawBitmap(scaledLogo, left, top, null)
            }

            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Writes the same grid as SVG text, with one shape per module and float coordinates in the
     * declared width and height units. Every shape is filled with the foreground color. Styles
     * without an SVG branch here fall back to a plain square rect.
     */
    fun generateSvgQRCode(
        text: String,
        width: Int = 512,
        height: Int = 512,
        style: QrStyle
    ): String? {
        if (text.isEmpty()) return null

        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.MARGIN] = 1
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H

            val writer = MultiFormatWriter()
            // Size 0 gives one matrix cell per module, so each module becomes one styled shape.
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)

            val sb = StringBuilder()
            sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"$width\" height=\"$height\">\n")

            // Draw background
            val bgHex = if (style.backgroundColor == Color.Transparent) "none" else String.format("#%06X", (0xFFFFFF and style.backgroundColor.toArgb()))
            // Both hex colors keep only the low 24 bits, which drops alpha. For example,
            // 0x80FF0000 becomes #FF0000, and a transparent background becomes fill none instead.
            sb.append("  <rect width=\"100%\" height=\"100%\" fill=\"$bgHex\"/>\n")

            // Foreground color
            val fgHex = String.format("#%06X", (0xFFFFFF and style.foregroundColor.toArgb()))

            val modulesW = bitMatrix.width
            val modulesH = bitMatrix.height
            // For example, a code 21 modules wide plus a one-module margin on each side gives 23
            // cells, so each module spans 512 / 23, about 22.26 units.
            val sqW = width.toFloat() / modulesW
            val sqH = height.toFloat() / modulesH

            val eyeSize = 7
            for (i in 0 until modulesW) {
                for (j in 0 until modulesH) {
                    if (bitMatrix[i, j]) {
                        val isEye = isFinderPattern(i, j, modulesW, modulesH, eyeSize)
                        val left = i * sqW
                        val top = j * sqH

                        if (isEye) {
                            when (style.eyeStyle) {
                                EyeStyle.ROUNDED -> {
                                    // Only rx is given, and SVG uses rx for ry when ry is absent,
                                    // which matches drawRoundRect's equal radii on square cells.
                                    sb.append("  <rect x=\"$left\" y=\"$top\" width=\"$sqW\" height=\"$sqH\" rx=\"${sqW * 0.4f}\" fill=\"$fgHex\"/>\n")
                                }
                                EyeStyle.CIRCLE -> {
                                    sb.append("  <circle cx=\"${left + sqW / 2f}\" cy=\"${top + sqH / 2f}\" r=\"${(sqW / 2f) * 1.1f}\" fill=\"$fgHex\"/>\n")
                                }
                                else -> {
                                    sb.append("  <rect x=\"$left\" y=\"$top\" width=\"$sqW\" height=\"$sqH\" fill=\"$fgHex\"/>\n")
                                }
                            }
                        } else {
                            when (style.patternStyle) {
                                PatternStyle.DOTS -> {
                                    sb.append("  <circle cx=\"${left + sqW / 2f}\" cy=\"${top + sqH / 2f}\" r=\"${(sqW / 2f) * 0.8f}\" fill=\"$fgHex\"/>\n")
                                }
                                PatternStyle.ROUNDED -> {
                                    sb.append("  <rect x=\"$left\" y=\"$top\" width=\"$sqW\" height=\"$sqH\" rx=\"${sqW * 0.4f}\" fill=\"$fgHex\"/>\n")
                                }
                                else -> {
                                    sb.append("  <rect x=\"$left\" y=\"$top\" width=\"$sqW\" height=\"$sqH\" fill=\"$fgHex\"/>\n")
                                }
                            }
                        }
                    }
                }
            }

            sb.append("</svg>")
            sb.toString()
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the unscaled module grid, one cell per module with the one-module margin included,
     * for callers that render it themselves.
     */
    fun generateMatrix(text: String): BitMatrix? {
        if (text.isEmpty()) return null
        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.MARGIN] = 1
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            val writer = MultiFormatWriter()
            writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns true when the cell lies in a size-by-size square at the top-left, top-right or
     * bottom-left corner, where QR codes place their finder patterns; the bottom-right corner has
     * none. For example, with w = 23 and size 7, x from 16 to 22 together with y below 7 counts as
     * top-right.
     */
    private fun isFinderPattern(x: Int, y: Int, w: Int, h: Int, size: Int): Boolean {
        // Top left
        if (x < size && y < size) return true
        // Top right
        if (x >= w - size && y < size) return true
        // Bottom left
        if (x < size && y >= h - size) return true
        return false
    }

    /**
     * Plain two-color renderer that sets one pixel per matrix cell from ARGB ints, by default
     * opaque black on opaque white. No error correction hint is given, so ZXing's default level
     * applies.
     */
    fun generateQRCode(
        text: String,
        width: Int = 512,
        height: Int = 512,
        colorMain: Int = 0xFF000000.toInt(),
        colorBg: Int = 0xFFFFFFFF.toInt()
    ): Bitmap? {
        if (text.isEmpty()) return null

        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.MARGIN] = 1

            val writer = MultiFormatWriter()
            // Passing the output size makes ZXing return a matrix scaled to at least width by
            // height cells. That is why the loops below can read it per pixel.
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints)

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            for (i in 0 until width) {
                for (j in 0 until height) {
                    bitmap.setPixel(i, j, if (bitMatrix[i, j]) colorMain else colorBg)
                }
            }
            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }
}
