/*
 * Binds a theme key and label to a callback, callable with no arguments.
 */
package com.example.ui.screens

class ThemeSelectAction(
    val selectThemeAction: (String, String) -> Unit,
    val themeKey: String,
    val themeLabel: String
) : () -> Unit {
    override fun invoke() {
        selectThemeAction(themeKey, themeLabel)
    }
}
