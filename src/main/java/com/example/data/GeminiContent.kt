package com.example.data

import com.squareup.moshi.JsonClass

// Google Gemini Models
@JsonClass(generateAdapter = true)
data class GeminiContent(
    val role: String? = null,
    val parts: List<GeminiPart>
)
