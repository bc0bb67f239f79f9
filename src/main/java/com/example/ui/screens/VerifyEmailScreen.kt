package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SupabaseClient
import com.example.data.VerifyRequest
import com.example.util.ErrorSanitizer
import com.example.util.TranslationHelper
import kotlinx.coroutines.launch

/**
 * Entry of the code mailed for the given flow type ("signup" or "recovery"). A correct code
 * returns a session, which is stored; "recovery" then goes on to the new password, any other type
 * to onBackToLogin. A wrong or expired code shows the server's error.
 */
@Composable
fun VerifyEmailScreen(
    email: String,
    type: String,
    onBackToLogin: () -> Unit,
    onVerifiedReset: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val code = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }

    AuthScreenColumn {
        Spacer(modifier = Modifier.height(32.dp))
        AuthTitle(
            if (type == "recovery") TranslationHelper.t("Enter Reset Code") else TranslationHelper.t("Verify Your Email"),
            TranslationHelper.t("Enter the 6-digit code we sent to")
        )
        Text(text = email, color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(24.dp))

        AuthTextField(code.value, { code.value = it.trim() }, TranslationHelper.t("Verification Code"), Icons.Default.Pin, KeyboardType.Number)
        Spacer(modifier = Modifier.height(12.dp))

        AuthMessage(errorMessage.value)

        AuthButton(
            text = TranslationHelper.t("Verify"),
            isLoading = isLoading.value,
            enabled = code.value.isNotEmpty()
        ) {
            isLoading.value = true
            errorMessage.value = ""
            scope.launch {
                try {
                    val session = SupabaseClient.auth.verifyOTP(VerifyRequest(type, email, code.value))
                    storeSession(context, session)
                    if (type == "recovery") onVerifiedReset() else onBackToLogin()
                } catch (e: Exception) {
                    errorMessage.value = ErrorSanitizer.sanitize(e)
                } finally {
                    isLoading.value = false
                }
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}
