/*
 * One Gemini reply candidate whose content may be absent or null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeminiCandidate(
    val content: GeminiContent?
)
