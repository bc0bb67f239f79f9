/*
 * Asks the auth client to send another password-recovery email and reports back through Compose
 * state. A success text or a sanitized error goes into resendMessage, and isResending is cleared
 * in the finally block whatever happens.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.SupabaseClient
import com.example.util.ErrorSanitizer

internal suspend fun resendForgotPasswordEmail(
    cleanEmail: String,
    resendMessage: MutableState<String>,
    isResending: MutableState<Boolean>
) {
    try {
        try {
            val res = SupabaseClient.auth.recoverPassword(
                "com.example.app://callback",
                mapOf("email" to cleanEmail)
            )
            if (res.isSuccessful) {
                resendMessage.value = "Reset email resent successfully!"
            } else {
                // A failed response is thrown as an exception so the inner catch sanitizes it the
                // same way as a network failure.
                val err = res.errorBody()?.string() ?: "code ${res.code()}"
                throw Exception(err)
            }
        } catch (e: Exception) {
            resendMessage.value = ErrorSanitizer.sanitize(e)
        }
    } finally {
        isResending.value = false
    }
}
