/*
 * Groups a frame's corner radius, border width and brush, and shadow elevation and colour into one
 * immutable value.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class TemplateFrameStyle(
    val cornerRadius: Dp,
    val borderWidth: Dp,
    val borderBrush: Brush,
    val shadowElevation: Dp,
    val shadowSpotColor: Color
)
