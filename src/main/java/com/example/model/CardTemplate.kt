/*
 * Holds one card template: an id, name and description, five color strings, a gradient flag and a
 * font style.
 */
package com.example.model

data class CardTemplate(
    val id: String,
    val name: String,
    val description: String,
    val primaryColorHex: String,
    val backgroundColorHex: String,
    val accentColorHex: String,
    val gradientEndColorHex: String,
    val textColorHex: String,
    val isGradientEnabled: Boolean,
    val fontStyle: String
)
