package com.example.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One counted action, such as a QR generation, at timestamp (epoch milliseconds).
 */
@Entity(tableName = "usage_logs")
data class UsageLog(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val timestamp: Long,
    val actionType: String
)
