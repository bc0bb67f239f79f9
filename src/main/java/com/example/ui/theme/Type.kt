package com.example.ui.theme

import androidx.compose.material3.Typography

/**
 * The material3 default text styles, shared by every colour scheme.
 */
val Typography = Typography()
