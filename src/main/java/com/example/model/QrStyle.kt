/*
 * Holds QR drawing settings: colors, an optional two-color gradient, pattern, eye and logo styles,
 * and nullable custom logo or background URI strings.
 */
package com.example.model

import androidx.compose.ui.graphics.Color

/**
 * By default it draws black SQUARE modules and eyes on a transparent background, with no logo.
 */
data class QrStyle(
    val foregroundColor: Color = Color.Black,
    val backgroundColor: Color = Color.Transparent,
    val useGradient: Boolean = false,
    val gradientColor1: Color = Color.Black,
    val gradientColor2: Color = Color.Black,
    val patternStyle: PatternStyle = PatternStyle.SQUARE,
    val eyeStyle: EyeStyle = EyeStyle.SQUARE,
    val presetLogo: PresetLogo = PresetLogo.NONE,
    val customLogoUri: String? = null,
    val customBackgroundUri: String? = null
)
