/*
 * Lists fourteen preset logo choices with labels; NONE is the QrStyle default.
 */
package com.example.model

enum class PresetLogo(val label: String) {
    NONE("None"),
    WIFI("WiFi"),
    EMAIL("Email"),
    LINK("Link"),
    PHONE("Phone"),
    PERSON("Person"),
    STAR("Star"),
    HEART("Heart"),
    /**
     * The label is shorter than the constant name.
     */
    SHOPPING("Shop"),
    LOCATION("Location"),
    MUSIC("Music"),
    CAMERA("Camera"),
    CRYPTO("Crypto"),
    SHIELD("Shield")
}
