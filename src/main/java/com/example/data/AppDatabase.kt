package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.model.SavedQr
import com.example.model.UsageLog

/**
 * Raising version without a migration wipes both tables, because the builder allows destructive
 * migration.
 */
@Database(entities = [SavedQr::class, UsageLog::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun savedQrDao(): SavedQrDao
    abstract fun usageLogDao(): UsageLogDao

    companion object {
        @Volatile
        private var Instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Once Instance is set it is returned without locking; @Volatile makes that write
            // visible across threads. It is read again under the lock, so only one is ever built.
            return Instance ?: synchronized(this) {
                Instance ?: Room.databaseBuilder(context, AppDatabase::class.java, "qr_database")
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { Instance = it }
            }
        }
    }
}
