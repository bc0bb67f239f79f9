/*
 * Describes one plan feature; only the title is required, with empty description, a check-circle
 * icon and no badge by default.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.ui.graphics.vector.ImageVector

data class PlanFeatureDetail(
    val title: String,
    val description: String = "",
    val icon: ImageVector = Icons.Default.CheckCircle,
    val badge: String? = null
)
