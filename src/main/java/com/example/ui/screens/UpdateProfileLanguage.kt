/*
 * Saves a language code to the first returned profile row, matched by its id; any exception is
 * printed and swallowed.
 */
package com.example.ui.screens

import com.example.data.SupabaseClient

/**
 * Updates the profile language in the database via Supabase.
 */
suspend fun updateProfileLanguage(langCode: String) {
    try {
        val profiles = SupabaseClient.db.getProfile()
        if (profiles.isNotEmpty()) {
            // A missing or non-string id skips the update.
            val uid = profiles[0]["id"] as? String
            if (uid != null) {
                SupabaseClient.db.updateProfile("eq.$uid", mapOf("language" to langCode))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
