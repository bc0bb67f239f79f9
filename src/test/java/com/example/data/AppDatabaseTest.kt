/*
 * Writes saved QR codes and usage logs through AppDatabase's two DAOs, checks ordering,
 * favourites, update, delete and a time-bounded count, then closes the database and reopens it to
 * read the same rows back. TestBackend.reset runs before the test and again between the close and
 * the reopen.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.TestBackend
import com.example.model.SavedQr
import com.example.model.UsageLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Only the timestamp and favourite flag vary; ordering is checked through the timestamp.
     */
    private fun qr(title: String, time: Long, favorite: Boolean) =
        SavedQr(title = title, content = "c-$title", typeName = "URL", timestamp = time, isFavorite = favorite, styleJson = "{}")

    @Test
    fun savedQrsAndUsageLogsAreWrittenAndReadBack() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        val qrs = db.savedQrDao()
        qrs.insertQr(qr("A", 1, false))
        qrs.insertQr(qr("B", 3, true))
        qrs.insertQr(qr("C", 2, false))
        val all = qrs.getAllQrs().first()
        // The list is ordered newest timestamp first: 3, 2, 1 gives B, C, A.
        assertEquals(listOf("B", "C", "A"), all.map { it.title })
        assertEquals(listOf("B"), qrs.getFavoriteQrs().first().map { it.title })

        // all[2] is A, made a favourite, and all[0] is B, deleted, so A is the only favourite
        // left.
        qrs.updateQr(all[2].copy(isFavorite = true))
        qrs.deleteQr(all[0])
        assertEquals(listOf(all[2].copy(isFavorite = true)), qrs.getFavoriteQrs().first())

        val logs = db.usageLogDao()
        for ((time, action) in listOf(100L to "generate", 200L to "generate", 300L to "export")) {
            logs.insertLog(UsageLog(timestamp = time, actionType = action))
        }
        // Only the generate log at 200 is after 150; the export log has another action.
        assertEquals(1, logs.countSince("generate", 150))

        // Opening the same file again checks the stored identity and reads the rows back.
        db.close()
        TestBackend.reset()
        val reopened = AppDatabase.getDatabase(context)
        assertEquals(listOf("C", "A"), reopened.savedQrDao().getAllQrs().first().map { it.title })
        // With a bound of 0, both generate logs count.
        assertEquals(2, reopened.usageLogDao().countSince("generate", 0))
        reopened.close()
    }
}
