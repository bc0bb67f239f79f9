/*
 * Asks the auth service to change the user's email to the entered value, reports the result in
 * message, and resets isLoadingEmail in finally on every path.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.SupabaseClient
import com.example.data.UpdateUserRequest
import com.example.util.ErrorSanitizer

internal suspend fun updateEmail(
    email: MutableState<String>,
    message: MutableState<String>,
    isLoadingEmail: MutableState<Boolean>
) {
    try {
        val res = SupabaseClient.auth.updateUser(
            UpdateUserRequest(email = email.value)
        )
        if (res.isSuccessful) {
            message.value = "Verification link sent to new email."
            // The field is cleared only on success, so a failed attempt leaves the typed address
            // in place.
            email.value = ""
        } else {
            val errMsg = res.errorBody()?.string() ?: "API Error ${res.code()}"
            throw Exception(errMsg)
        }
    } catch (e: Exception) {
        message.value = ErrorSanitizer.sanitize(e)
    } finally {
        isLoadingEmail.value = false
    }
}
