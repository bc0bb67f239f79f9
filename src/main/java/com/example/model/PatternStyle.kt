/*
 * Lists six pattern styles, each paired with a label string.
 */
package com.example.model

enum class PatternStyle(val label: String) {
    SQUARE("Square"),
    DOTS("Dots"),
    ROUNDED("Rounded"),
    DIAMOND("Diamond"),
    STAR("Star"),
    GRID("Grid")
}
