package com.example.ui.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ThemeState {
    /**
     * Values must match keys in NovaQRTheme; unknown ones render gold.
     */
    val currentTheme: MutableState<String> = mutableStateOf("gold") // "purple", "cyan", "emerald", "sunset", "crimson", "gold", "midnight", "cyberpunk"
}
