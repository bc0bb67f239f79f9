package com.example.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A QR project kept on the device. id 0 lets the database assign one on insert; isFavorite is
 * stored as 0 or 1.
 */
@Entity(tableName = "saved_qrs")
data class SavedQr(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val content: String,
    val typeName: String,
    val timestamp: Long,
    val isFavorite: Boolean = false,
    val styleJson: String
)
