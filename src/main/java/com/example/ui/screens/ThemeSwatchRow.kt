/*
 * Renders one theme option row: two small circular swatches of the theme's primary and secondary
 * colors, then its key as a label whose color and weight show whether it is selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ThemeSwatchRow(
    primaryColor: Color,
    secondaryColor: Color,
    themeKey: String,
    isSelected: Boolean
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Swatch circles
        Box(
            modifier = Modifier
                .size(16.dp)
                .background(primaryColor, CircleShape)
        )
        // A 4dp gap keeps the two swatches paired, with a wider 8dp gap before the label.
        Spacer(modifier = Modifier.width(4.dp))
        Box(
            modifier = Modifier
                .size(16.dp)
                .background(secondaryColor, CircleShape)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Only the first character is uppercased, so "dark" shows as "Dark" and the rest is
        // unchanged; unselected labels are always white, selected ones bold in onPrimaryContainer.
        Text(
            text = themeKey.replaceFirstChar { it.uppercase() },
            color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else Color.White,
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
