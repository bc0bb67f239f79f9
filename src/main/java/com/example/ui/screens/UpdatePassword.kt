/*
 * Submits the entered password through updateUser, reports the result in message, and resets
 * isLoadingPassword in finally on every path.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.SupabaseClient
import com.example.data.UpdateUserRequest
import com.example.util.ErrorSanitizer

internal suspend fun updatePassword(
    password: MutableState<String>,
    message: MutableState<String>,
    confirmPassword: MutableState<String>,
    isLoadingPassword: MutableState<Boolean>
) {
    try {
        val res = SupabaseClient.auth.updateUser(
            UpdateUserRequest(password = password.value)
        )
        if (res.isSuccessful) {
            message.value = "Password updated successfully."
            // Both password fields are cleared only on success; confirmPassword is never read
            // here, only reset.
            password.value = ""
            confirmPassword.value = ""
        } else {
            val errMsg = res.errorBody()?.string() ?: "API Error ${res.code()}"
            // The error body text, or the status code when the body is absent, becomes the
            // exception message that is sanitized below.
            throw Exception(errMsg)
        }
    } catch (e: Exception) {
        message.value = ErrorSanitizer.sanitize(e)
    } finally {
        isLoadingPassword.value = false
    }
}
