/*
 * Lists twelve QR content types, each with a display label; TEXT is QrConfiguration's default.
 */
package com.example.model

enum class QrType(val label: String) {
    WEBSITE("Website"),
    TEXT("Text"),
    EMAIL("Email"),
    PHONE("Phone"),
    SMS("SMS"),
    WHATSAPP("WhatsApp"),
    WIFI("WiFi"),
    LOCATION("Location"),
    CALENDAR("Calendar"),
    VCARD("vCard"),
    SOCIAL("Social"),
    PAYMENT("Payment")
}
