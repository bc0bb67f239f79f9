package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.model.UsageLog

@Dao
interface UsageLogDao {
    @Insert
    suspend fun insertLog(log: UsageLog)

    /**
     * Counts the logs of actionType whose timestamp is at or after since.
     */
    @Query("SELECT COUNT(*) FROM usage_logs WHERE actionType = :actionType AND timestamp >= :since")
    suspend fun countSince(actionType: String, since: Long): Int
}
