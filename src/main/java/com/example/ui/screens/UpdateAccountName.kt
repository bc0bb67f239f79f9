/*
 * Reads the first profile from getProfile, then writes the entered name to that profile's
 * full_name field, reporting the outcome through message and resetting isLoadingName in finally.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.SupabaseClient
import com.example.util.ErrorSanitizer

internal suspend fun updateAccountName(
    accountName: MutableState<String>,
    message: MutableState<String>,
    isLoadingName: MutableState<Boolean>
) {
    try {
        val profiles = SupabaseClient.db.getProfile()
        if (profiles.isEmpty()) {
            message.value = "Profile not found."
            return
        }

        val profile = profiles[0]
        // A missing or non-string id becomes null here rather than throwing ClassCastException.
        val userId = profile["id"] as? String

        if (userId == null) {
            message.value = "User ID not found."
            return
        }

        // The id is passed with an eq. prefix as a row filter on the profile update.
        val res = SupabaseClient.db.updateProfile(
            "eq.$userId",
            mapOf("full_name" to accountName.value)
        )

        if (res.isSuccessful) {
            message.value = "Account name updated successfully."
        } else {
            val errMsg = res.errorBody()?.string() ?: "API Error ${res.code()}"
            // Throwing sends API failures to the same catch, so every failure message passes
            // through ErrorSanitizer.
            throw Exception(errMsg)
        }
    } catch (e: Exception) {
        message.value = ErrorSanitizer.sanitize(e)
    } finally {
        isLoadingName.value = false
    }
}
