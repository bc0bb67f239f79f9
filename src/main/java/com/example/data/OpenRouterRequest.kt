/*
 * Bundles a model name, ordered messages and an optional list of fallback models.
 */
package com.example.data

data class OpenRouterRequest(
    val model: String,
    val messages: List<OpenRouterMessage>,
    val fallback_models: List<String>? = null
)
