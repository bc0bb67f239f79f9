/*
 * Requests a password-recovery email, setting isSent on success or putting a sanitized error in
 * errorMessage otherwise. isLoading is cleared in every outcome, even if sanitizing throws.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.SupabaseClient
import com.example.util.ErrorSanitizer

internal suspend fun sendForgotPasswordEmail(
    cleanEmail: String,
    isSent: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val res = SupabaseClient.auth.recoverPassword(
            "com.example.app://callback",
            mapOf("email" to cleanEmail)
        )
        if (res.isSuccessful) {
            isSent.value = true
        } else {
            // A null error body falls back to the HTTP status, for example "code 404", so the
            // thrown message still says what failed.
            val err = res.errorBody()?.string() ?: "code ${res.code()}"
            throw Exception(err)
        }
    } catch (e: Exception) {
        errorMessage.value = ErrorSanitizer.sanitize(e)
    } finally {
        isLoading.value = false
    }
}
