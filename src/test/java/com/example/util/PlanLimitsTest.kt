/*
 * Checks the daily generation limit in PlanLimits. A guest on the default plan can generate five
 * times a day, and a log from an earlier day does not count. Signing in without Pro keeps that
 * limit, Pro lifts it, and becoming a guest again removes the Pro allowance.
 */
package com.example.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.TestBackend
import com.example.data.AppDatabase
import com.example.data.SupabaseClient
import com.example.model.UsageLog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanLimitsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun freeGetsFiveGenerationsADayAndProIsNeverRefused() {
        // Generations of an earlier day do not count.
        runBlocking {
            // This log is two days old (2 × 86,400,000 ms). If it counted, the fifth canGenerate
            // check would fail.
            AppDatabase.getDatabase(context).usageLogDao().insertLog(
                UsageLog(timestamp = System.currentTimeMillis() - 2 * 86_400_000L, actionType = "generate"))
        }
        repeat(5) {
            assertTrue(PlanLimits.canGenerate(context))
            PlanLimits.logGeneration(context)
        }
        assertFalse(PlanLimits.canGenerate(context))

        // A signed-in user with no plan change is still refused after five generations.
        SupabaseClient.isGuest = false
        assertFalse(PlanLimits.canGenerate(context))
        SupabaseClient.currentPlan = "pro"
        // Two more logs bring today's count to seven, above the free limit, yet Pro is still
        // allowed.
        repeat(2) { PlanLimits.logGeneration(context) }
        assertTrue(PlanLimits.canGenerate(context))
        // A signed-out user keeps no Pro allowance.
        SupabaseClient.isGuest = true
        assertFalse(PlanLimits.canGenerate(context))
    }
}
