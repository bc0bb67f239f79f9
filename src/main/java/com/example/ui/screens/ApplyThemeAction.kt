/*
 * Saves the theme key to preferences and then sets it as the shared current theme, each time it is
 * called as a function.
 */
package com.example.ui.screens

import android.content.Context
import com.example.ui.theme.ThemeState
import com.example.util.PrefsHelper

class ApplyThemeAction(private val context: Context, private val themeKey: String) : () -> Unit {
    override fun invoke() {
        applyTheme()
    }

    private fun applyTheme() {
        PrefsHelper.saveTheme(context, themeKey)
        ThemeState.currentTheme.value = themeKey
    }
}
