/*
 * Fetches the profile and copies its plan and theme into the shared client, preferences and theme
 * state, then updates the caller's Compose state. Exceptions are swallowed, so earlier saves may
 * already have happened.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.SupabaseClient
import com.example.ui.theme.ThemeState
import com.example.util.PrefsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadUserProfile(context: Context, userPlan: MutableState<String>, userProfile: MutableState<Map<String, Any?>?>) {
    try {
        val profile = SupabaseClient.db.getProfile()
        // An empty result changes nothing, and only the first row is read.
        if (profile.isNotEmpty()) {
            // A missing or non-string plan falls back to "free".
            val plan = profile[0]["plan"] as? String ?: "free"
            SupabaseClient.currentPlan = plan
            PrefsHelper.savePlan(context, plan)
            val theme = profile[0]["theme"] as? String
            // A null or empty theme resets to "cyan" instead of keeping the previous choice.
            if (!theme.isNullOrEmpty()) {
                PrefsHelper.saveTheme(context, theme)
                ThemeState.currentTheme.value = theme
            } else {
                PrefsHelper.saveTheme(context, "cyan")
                ThemeState.currentTheme.value = "cyan"
            }
            // The Compose state is written on the main dispatcher, whatever dispatcher the caller
            // uses.
            withContext(Dispatchers.Main) {
                userPlan.value = plan
                userProfile.value = profile[0]
            }
        }
    } catch (e: Exception) {
    }
}
