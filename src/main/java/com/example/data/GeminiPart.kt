package com.example.data

import com.squareup.moshi.JsonClass

/**
 * One text part of a Gemini message.
 */
@JsonClass(generateAdapter = true)
data class GeminiPart(
    val text: String
)
