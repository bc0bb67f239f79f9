/*
 * Groups the text, primary and accent colors with a shadow text style for one card.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

data class LegibleCardColors(
    val textColor: Color,
    val primaryColor: Color,
    val accentColor: Color,
    val shadowStyle: TextStyle
)
