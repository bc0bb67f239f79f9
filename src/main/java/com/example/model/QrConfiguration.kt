/*
 * Pairs QR content with its type and style; defaults give empty TEXT.
 */
package com.example.model

data class QrConfiguration(
    val content: String = "",
    val qrType: QrType = QrType.TEXT,
    val style: QrStyle = QrStyle()
)
