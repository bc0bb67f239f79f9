/*
 * Wraps the list of choices returned for a chat request.
 */
package com.example.data

data class OpenRouterResponse(
    val choices: List<OpenRouterChoice>
)
