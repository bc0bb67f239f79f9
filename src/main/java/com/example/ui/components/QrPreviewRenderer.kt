/*
 * Draws a styled QR code preview in Compose: the text becomes a module matrix, each dark module is
 * painted on a Canvas in a shape the style picks, and an optional background image and logo badge
 * are layered around it. QrPreviewRenderer stacks three layers inside one rounded Box, in order:
 * the cropped background bitmap, the module canvas, then the centred logo badge. The background
 * and custom logo bitmaps load on Dispatchers.IO inside LaunchedEffect blocks and land in
 * remembered state, so each appears on a later recomposition. presetLogoEmoji supplies the badge
 * symbol, and isFinderPattern decides which modules use the eye style instead of the pattern
 * style.
 */
package com.example.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.EyeStyle
import com.example.model.PatternStyle
import com.example.model.PresetLogo
import com.example.model.QrStyle
import com.example.ui.screens.getBitmapFromUri
import com.example.utils.QRCodeGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a grey prompt when no matrix is built. Otherwise the size comes from modifier and every
 * module scales to the padded canvas, so a non-square modifier gives non-square cells.
 */
@Composable
fun QrPreviewRenderer(
    text: String,
    style: QrStyle,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    
    // Bitmap state for custom background
    var customBgBitmap by remember(style.customBackgroundUri) { mutableStateOf<Bitmap?>(null) }
    // Runs before the matrix check below, so the background starts loading even while the text
    // yields no matrix. The read happens on Dispatchers.IO, off the main thread, and a null or
    // empty URI clears the bitmap.
    LaunchedEffect(style.customBackgroundUri) {
        if (!style.customBackgroundUri.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                customBgBitmap = getBitmapFromUri(context, style.customBackgroundUri)
            }
        } else {
            customBgBitmap = null
        }
    }

    // Generate matrix
    val bitMatrix = remember(text) {
        QRCodeGenerator.generateMatrix(text)
    }

    // The early return skips every layer below, the logo included.
    if (bitMatrix == null) {
        Box(
            modifier = modifier.background(Color.White, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text("Enter content", color = Color.Gray)
        }
        return
    }

    // A transparent style with no image loaded falls back to white. Once an image exists, the
    // style colour is kept and the image is drawn over it.
    val backgroundColor = if (style.backgroundColor == Color.Transparent && customBgBitmap == null) Color.White else style.backgroundColor

    // The clip rounds the corners of the cropped background image as well as the fill.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(backgroundColor, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // 1. Draw custom background if it exists
        if (customBgBitmap != null) {
            // Crop scaling fills the whole Box, padding area included, trimming the image edges to
            // keep its aspect ratio.
            Image(
                bitmap = customBgBitmap!!.asImageBitmap(),
                contentDescription = "Custom Background Image",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        // 2. Canvas drawing
        Canvas(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            // The 12.dp padding insets the drawing area, so size here is the Box minus the padding
            // on each side.
            val width = size.width
            val height = size.height
            
            // The padded canvas is divided evenly by the module count: a 300 px canvas and a
            // 25-module matrix give 12 px cells, the figure used in the examples below.
            val cellWidth = width / bitMatrix.width
            val cellHeight = height / bitMatrix.height
            
            // Side length in modules of each finder square, passed to isFinderPattern.
            val patternSize = 7

            // Create brush for foreground colors
            val brush = if (style.useGradient) {
                // One gradient spans the whole canvas from top-left to bottom-right, so each
                // module takes the colour at its own position.
                Brush.linearGradient(
                    colors = listOf(style.gradientColor1, style.gradientColor2),
                    start = Offset.Zero,
                    end = Offset(width, height)
                )
            } else {
                // Both stops share the foreground colour, so this brush paints a solid fill while
                // keeping the same Brush type as the gradient branch.
                Brush.linearGradient(
                    colors = listOf(style.foregroundColor, style.foregroundColor),
                    start = Offset.Zero,
                    end = Offset.Zero
                )
            }

            // Every module is visited; only dark ones reach a draw call, so light modules show the
            // background.
            for (x in 0 until bitMatrix.width) {
                for (y in 0 until bitMatrix.height) {
                    // Only dark modules are drawn
                    if (bitMatrix.get(x, y)) {
                        val isFinder = isFinderPattern(x, y, bitMatrix.width, bitMatrix.height, patternSize)

                        // The cell origin is in canvas pixels: module (3, 5) with 12 px cells
                        // starts at (36, 60).
                        val left = x * cellWidth
                        val top = y * cellHeight

                        // Logo space cutout logic
                        val logoRatioStart = 0.40f
                        val logoRatioEnd = 0.60f
                        // Any preset other than NONE, or any non-null custom logo URI even while
                        // it is still loading, clears a central block. With width 25 the range
                        // runs from (25*0.40).toInt()=10 to (25*0.60).toInt()=15 inclusive, so six
                        // modules per axis are skipped under the badge.
                        val isInLogoArea = (style.presetLogo != PresetLogo.NONE || style.customLogoUri != null) &&
                                x in (bitMatrix.width * logoRatioStart).toInt()..(bitMatrix.width * logoRatioEnd).toInt() &&
                                y in (bitMatrix.height * logoRatioStart).toInt()..(bitMatrix.height * logoRatioEnd).toInt()

                        if (isInLogoArea) continue

                        // Modules inside the three corner squares follow eyeStyle; all others
                        // follow patternStyle.
                        if (isFinder) {
                            // Finder modules are drawn per cell using the eye style
                            when (style.eyeStyle) {
                                EyeStyle.SQUARE -> {
                                    drawRect(
                                        brush = brush,
                                        topLeft = Offset(left, top),
                                        size = Size(cellWidth, cellHeight)
                                    )
                                }
                                // A corner radius of 40% of the cell, 4.8 px on a 12 px cell,
                                // leaves a short flat run between the arcs.
                                EyeStyle.ROUNDED -> {
                                    drawRoundRect(
                                        brush = brush,
                                        topLeft = Offset(left, top),
                                        size = Size(cellWidth, cellHeight),
                                        cornerRadius = CornerRadius(cellWidth * 0.4f, cellHeight * 0.4f)
                                    )
                                }
                                // The radius is 110% of half the cell width, 6.6 px on a 12 px
                                // cell, so neighbouring eye dots 12 px apart overlap by 1.2 px and
                                // merge.
                                EyeStyle.CIRCLE -> {
                                    drawCircle(
                                        brush = brush,
                                        radius = (cellWidth / 2f) * 1.1f,
                                        center = Offset(left + cellWidth / 2f, top + cellHeight / 2f)
                                    )
                                }
                                // The horizontal corner radius, 60% of the width, is six times the
                                // vertical one, 10% of the height, so corners curve over a long
                                // horizontal run but a short vertical one.
                                EyeStyle.LEAF -> {
                                    drawRoundRect(
                                        brush = brush,
                                        topLeft = Offset(left, top),
                                        size = Size(cellWidth, cellHeight),
                                        cornerRadius = CornerRadius(cellWidth * 0.6f, cellHeight * 0.1f)
                                    )
                                }
                                // Joining the four edge midpoints gives a square turned 45 degrees
                                // that covers half the cell area.
                                EyeStyle.DIAMOND -> {
                                    val path = Path().apply {
                                        moveTo(left + cellWidth / 2f, top) // top
                                        lineTo(left + cellWidth, top + cellHeight / 2f) // right
                                        lineTo(left + cellWidth / 2f, top + cellHeight) // bottom
                                        lineTo(left, top + cellHeight / 2f) // left
                                        close()
                                    }
                                    drawPath(path, brush)
                                }
                            }
                        } else {
                            // Regular pattern
                            when (style.patternStyle) {
                                PatternStyle.SQUARE -> {
                                    drawRect(
                                        brush = brush,
                                        topLeft = Offset(left, top),
                                        size = Size(cellWidth, cellHeight)
                                    )
                                }
                                // The radius is 80% of half the cell width: 4.8 px on a 12 px
                                // cell, leaving a 2.4 px gap between adjacent dots.
                                PatternStyle.DOTS -> {
                                    val radius = (cellWidth / 2f) * 0.8f
                                    drawCircle(
                                        brush = brush,
                                        radius = radius,
                                        center = Offset(left + cellWidth / 2f, top + cellHeight / 2f)
                                    )
                                }
                                PatternStyle.ROUNDED -> {
                                    drawRoundRect(
                                        brush = brush,
                                        topLeft = Offset(left, top),
                                        size = Size(cellWidth, cellHeight),
                                        cornerRadius = CornerRadius(cellWidth * 0.4f, cellHeight * 0.4f)
                                    )
                                }
                                PatternStyle.DIAMOND -> {
                                    val path = Path().apply {
                                        moveTo(left + cellWidth / 2f, top)
                                        lineTo(left + cellWidth, top + cellHeight / 2f)
                                        lineTo(left + cellWidth / 2f, top + cellHeight)
                                        lineTo(left, top + cellHeight / 2f)
                                        close()
                                    }
                                    drawPath(path, brush)
                                }
                                PatternStyle.STAR -> {
                                    // Eight-point star centered in the cell
                                    val cx = left + cellWidth / 2f
                                    val cy = top + cellHeight / 2f
                                    // Tips sit 45% of the cell width from the centre, and the four
                                    // inner vertices lie on the diagonals at 30% of that radius.
                                    // On a 12 px cell the tips are 5.4 px out and the inner
                                    // vertices 1.62 px along each axis.
                                    val radius = cellWidth * 0.45f
                                    val path = Path().apply {
                                        // Draw a cross/star shape
                                        moveTo(cx, cy - radius) // Top
                                        lineTo(cx + radius * 0.3f, cy - radius * 0.3f)
                                        lineTo(cx + radius, cy) // Right
                                        lineTo(cx + radius * 0.3f, cy + radius * 0.3f)
                                        lineTo(cx, cy + radius) // Bottom
                                        lineTo(cx - radius * 0.3f, cy + radius * 0.3f)
                                        lineTo(cx - radius, cy) // Left
                                        lineTo(cx - radius * 0.3f, cy - radius * 0.3f)
                                        close()
                                    }
                                    drawPath(path, brush)
                                }
                                PatternStyle.GRID -> {
                                    // Smaller centered rectangle
                                    val inset = cellWidth * 0.15f
                                    drawRoundRect(
                                        brush = brush,
                                        topLeft = Offset(left + inset, top + inset),
                                        size = Size(cellWidth - inset * 2, cellHeight - inset * 2),
                                        cornerRadius = CornerRadius(cellWidth * 0.2f, cellHeight * 0.2f)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // 3. Center Logo Overlay
        if (style.presetLogo != PresetLogo.NONE || style.customLogoUri != null) {
            // This matches the canvas cutout condition, so the 48.dp badge is centred over the
            // cleared modules.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // A custom URI takes precedence over any preset. While its bitmap is still
                // loading, nothing is drawn and the cutout stays empty.
                if (style.customLogoUri != null) {
                    val context = LocalContext.current
                    // Keyed on the URI, so a changed logo drops the previous bitmap.
                    var customLogoBitmap by remember(style.customLogoUri) { mutableStateOf<Bitmap?>(null) }
                    LaunchedEffect(style.customLogoUri) {
                        if (style.customLogoUri != null) {
                            withContext(Dispatchers.IO) {
                                customLogoBitmap = getBitmapFromUri(context, style.customLogoUri)
                            }
                        }
                    }
                    customLogoBitmap?.let {
                        // The tile background repeats the transparent-to-white fallback, so a
                        // transparent style still gets a white tile behind the logo.
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .background(if (style.backgroundColor == Color.Transparent) Color.White else style.backgroundColor, RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                bitmap = it.asImageBitmap(),
                                contentDescription = "Custom Logo",
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                } else {
                    // Preset emoji
                    val emoji = presetLogoEmoji(style.presetLogo)
                    // Reached only with a preset other than NONE. The text uses foregroundColor,
                    // not the brush, even when useGradient is set.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(if (style.backgroundColor == Color.Transparent) Color.White else style.backgroundColor, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = emoji,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = style.foregroundColor
                        )
                    }
                }
            }
        }
    }
}

/**
 * The symbol drawn for a preset logo; NONE has none. getLogoBitmap draws the same one into exports.
 */
fun presetLogoEmoji(logo: PresetLogo): String = when (logo) {
    // The else branch returns an empty string for NONE and for any unlisted preset, so such a
    // value shows a tile with no symbol.
    PresetLogo.WIFI -> "📶"
    PresetLogo.EMAIL -> "✉️"
    PresetLogo.LINK -> "🔗"
    PresetLogo.PHONE -> "📞"
    PresetLogo.PERSON -> "👤"
    PresetLogo.STAR -> "⭐"
    PresetLogo.HEART -> "❤️"
    PresetLogo.SHOPPING -> "🛒"
    PresetLogo.LOCATION -> "📍"
    PresetLogo.MUSIC -> "🎵"
    PresetLogo.CAMERA -> "📷"
    PresetLogo.CRYPTO -> "₿"
    PresetLogo.SHIELD -> "🛡️"
    else -> ""
}

/**
 * Marks the three size-by-size corner squares (top-left, top-right, bottom-left) that QR codes
 * reserve for finder patterns; the bottom-right has none. With w = 25 and size 7, module (20, 3)
 * is top-right because 20 >= 18 and 3 < 7, while (20, 20) is not a finder module.
 */
private fun isFinderPattern(x: Int, y: Int, w: Int, h: Int, size: Int): Boolean {
    // Top-left
    if (x < size && y < size) return true
    // Top-right
    if (x >= w - size && y < size) return true
    // Bottom-left
    if (x < size && y >= h - size) return true
    return false
}
