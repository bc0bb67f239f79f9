/*
 * Room data access for saved QR codes: two queries stream lists newest first, and suspend calls
 * insert, update or delete single rows.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.model.SavedQr
import kotlinx.coroutines.flow.Flow

@Dao
interface SavedQrDao {
    @Query("SELECT * FROM saved_qrs ORDER BY timestamp DESC")
    fun getAllQrs(): Flow<List<SavedQr>>

    @Query("SELECT * FROM saved_qrs WHERE isFavorite = 1 ORDER BY timestamp DESC")
    fun getFavoriteQrs(): Flow<List<SavedQr>>

    /**
     * Inserting a row whose key already exists replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertQr(qr: SavedQr)

    @Update
    suspend fun updateQr(qr: SavedQr)

    @Delete
    suspend fun deleteQr(qr: SavedQr)
}
