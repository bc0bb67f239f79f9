/*
 * Holds one chat message as a role paired with its text content.
 */
package com.example.data

data class OpenRouterMessage(
    val role: String,
    val content: String
)
