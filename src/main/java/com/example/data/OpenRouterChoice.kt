/*
 * Wraps a single required OpenRouterMessage in a Kotlin data class.
 */
package com.example.data

data class OpenRouterChoice(
    val message: OpenRouterMessage
)
