package com.example.auth

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.TestBackend
import com.example.data.AuthRequest
import com.example.data.SupabaseClient
import kotlinx.coroutines.runBlocking

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** A confirmed account made through the app's own auth API, nothing stored. */
fun newUser(password: String = "secret123"): String {
    val email = TestBackend.newEmail()
    runBlocking { SupabaseClient.auth.signUp(AuthRequest(email = email, password = password)) }
    return email
}

/** A text the dashboard shows (DashboardScreen's main action). */
const val DASHBOARD = "Create New QR"
