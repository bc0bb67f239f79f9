/*
 * Builds a Compose screen that either takes a new password and submits it or, when no session
 * token is present, shows only a warning and a way back. The typed values, the error text and the
 * loading flag live in remembered state, so they survive recomposition but are lost when the
 * screen leaves composition. A press of the update button clears the old error and checks the
 * input locally. It then launches a coroutine that calls updateUser on the auth service. Success
 * goes to onResetSuccess, and any failure, including a non-successful response, becomes sanitized
 * text in errorMessage.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SupabaseClient
import com.example.data.UpdateUserRequest
import com.example.util.ErrorSanitizer
import com.example.util.TranslationHelper
import kotlinx.coroutines.launch

/**
 * Sets a new password for the recovery session that the verify screen or the recovery link left
 * in SupabaseClient. Without that session the expired-link card and "Return to Login" are shown
 * instead. A password under 6 characters or a confirmation that differs is refused before
 * anything is sent.
 */
@Composable
fun ResetPasswordScreen(
    onResetSuccess: () -> Unit,
    onCancel: () -> Unit
) {
    // This scope belongs to the composable, so leaving the screen cancels a pending update
    // request, and onResetSuccess is then not called for it.
    val scope = rememberCoroutineScope()
    // Read once: the session is set before this route is opened.
    val hasSession = remember { SupabaseClient.currentUserToken != null }

    // Kept exactly as typed and never trimmed, so leading or trailing spaces count toward the
    // 6-character minimum and must also appear in the confirmation.
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // An empty string means there is no error, and every press of the button resets it to that
    // before validating.
    val errorMessage = remember { mutableStateOf("") }
    // True only while the request is running; it is handed to AuthButton and set back to false in
    // the finally block whatever the outcome.
    val isLoading = remember { mutableStateOf(false) }

    AuthScreenColumn {
        Spacer(modifier = Modifier.height(32.dp))
        AuthTitle(TranslationHelper.t("Reset Password"), TranslationHelper.t("Choose a new password for your account."))

        // Because hasSession never changes after the first composition, this branch is fixed for
        // the life of the screen, and a session that appears later does not bring up the form.
        if (!hasSession) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
                shape = RoundedCornerShape(16.dp)
            ) {
                // Content of the expired/invalid link warning card.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onErrorContainer
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = TranslationHelper.t("Password Reset Link Expired or Invalid"),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = TranslationHelper.t("Your password recovery session has expired or is invalid. Please request a new reset link from the login screen."),
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // This only leaves through onCancel; nothing is sent to the server from this branch.
            Button(
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                // Text for Return to Login button.
                Text(
                    text = TranslationHelper.t("Return to Login"),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        } else {
            OutlinedTextField(
                value = newPassword.value,
                onValueChange = { newPassword.value = it },
                modifier = Modifier.fillMaxWidth(),
                // Label for new password field.
                label = {
                    Text(
                        text = TranslationHelper.t("New Password (min 6 chars)"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                // Lock icon for new password field.
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = authFieldColors()
            )
            Spacer(modifier = Modifier.height(12.dp))
            // It is compared with the new password only when the button is pressed, so a mismatch
            // is not flagged while typing.
            OutlinedTextField(
                value = confirmPassword.value,
                onValueChange = { confirmPassword.value = it },
                modifier = Modifier.fillMaxWidth(),
                // Label for confirm password field.
                label = {
                    Text(
                        text = TranslationHelper.t("Confirm New Password"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                // Lock icon for confirm password field.
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = authFieldColors()
            )
            Spacer(modifier = Modifier.height(12.dp))

            AuthMessage(errorMessage.value)

            AuthButton(text = TranslationHelper.t("Update Password"), isLoading = isLoading.value) {
                // Cleared first so that a message from an earlier attempt does not stay on screen
                // when this attempt succeeds or fails for a different reason.
                errorMessage.value = ""
                // The length check runs before the match check, so a short password with a wrong
                // confirmation shows only the length message. For example, "abcde" (5) is refused
                // and "abcdef" (6) goes on to be compared.
                if (newPassword.value.length < 6) {
                    errorMessage.value = TranslationHelper.t("Password must be at least 6 characters.")
                    return@AuthButton
                }
                if (newPassword.value != confirmPassword.value) {
                    errorMessage.value = TranslationHelper.t("Passwords do not match.")
                    return@AuthButton
                }
                // Set just before the launch, so the early returns above never leave the button in
                // its loading state.
                isLoading.value = true
                scope.launch {
                    try {
                        // Only the new password is sent. The reply is a Retrofit-style Response,
                        // and a non-success status comes back as a value rather than an exception,
                        // so it is checked below.
                        val res = SupabaseClient.auth.updateUser(UpdateUserRequest(password = newPassword.value))
                        if (res.isSuccessful) {
                            onResetSuccess()
                        } else {
                            // Uses the server's error body text when there is one; when errorBody
                            // is null, a 401 reply becomes "code 401".
                            val err = res.errorBody()?.string() ?: "code ${res.code()}"
                            // Thrown so that server refusals and network failures reach the same
                            // catch block and the same message handling.
                            throw Exception(err)
                        }
                    } catch (e: Exception) {
                        // The message is passed through ErrorSanitizer instead of being shown raw,
                        // for server replies and local exceptions alike.
                        errorMessage.value = ErrorSanitizer.sanitize(e)
                    } finally {
                        // This also runs after a success, once onResetSuccess has returned.
                        isLoading.value = false
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}
