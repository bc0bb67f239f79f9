/*
 * Mirrors a saved QR row for remote storage, mapping snake_case JSON keys onto Kotlin properties.
 */
package com.example.data

import com.squareup.moshi.Json

data class SavedQrRemote(
    val id: Int? = null,
    val title: String,
    val content: String,
    @Json(name = "type_name") val typeName: String,
    val timestamp: Long,
    @Json(name = "is_favorite") val isFavorite: Boolean,
    @Json(name = "style_json") val styleJson: String
)
