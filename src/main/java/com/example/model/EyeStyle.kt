/*
 * Lists five eye styles, each carrying a display label string.
 */
package com.example.model

enum class EyeStyle(val label: String) {
    SQUARE("Square"),
    ROUNDED("Rounded"),
    CIRCLE("Circle"),
    LEAF("Leaf"),
    DIAMOND("Diamond")
}
