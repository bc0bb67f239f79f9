package com.example.ui.screens

import com.example.data.SupabaseClient

/**
 * Updates the profile theme in Supabase.
 */
suspend fun updateProfileTheme(themeKey: String) {
    try {
        val profiles = SupabaseClient.db.getProfile()
        if (profiles.isNotEmpty()) {
            // Only the first profile's id is used; a missing or non-string id writes nothing.
            val uid = profiles[0]["id"] as? String
            if (uid != null) {
                SupabaseClient.db.updateProfile("eq.$uid", mapOf("theme" to themeKey))
            }
        }
    } catch (e: Exception) {
        // Failures are ignored silently
    }
}
