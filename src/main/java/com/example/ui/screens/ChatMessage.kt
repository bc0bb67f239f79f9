/*
 * Holds one chat entry; timestamp defaults to the wall-clock millis when each instance is built.
 */
package com.example.ui.screens

import android.net.Uri

data class ChatMessage(
    val text: String,
    val isUser: Boolean,
    val attachedFiles: List<Uri> = emptyList(),
    val isSystem: Boolean = false,
    val timestamp: Long = System.currentTimeMillis()
)
