/*
 * Bundles a template's colours, font, frame, background, QR-area values and text shadow under one
 * id string. It repeats the five TemplateFrameStyle fields by name and type but holds no
 * TemplateFrameStyle.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp

/**
 * Equality compares all twenty fields, including brushes and the font family, and copy() can
 * produce variants.
 */
data class TemplateStyle(
    val templateId: String,
    val primaryColor: Color,
    val accentColor: Color,
    val backgroundColor: Color,
    val gradientEndColor: Color,
    val textColor: Color,
    val isGradientEnabled: Boolean,
    val fontStyleName: String,
    val fontFamily: FontFamily,
    val cornerRadius: Dp,
    val borderWidth: Dp,
    val borderBrush: Brush,
    val shadowElevation: Dp,
    val shadowSpotColor: Color,
    val backgroundBrush: Brush,
    val qrBgColor: Color,
    val qrBorderBrush: Brush,
    val qrCornerRadius: Dp,
    val isDarkBackground: Boolean,
    val shadowStyle: TextStyle
)
