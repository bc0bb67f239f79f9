/*
 * Collects a name, email and password in remembered states and hands them, with the navigation
 * callbacks, to registerAndSignIn from a coroutine. The states are passed as MutableState holders,
 * so the called function can read their current values and write errorMessage and isLoading back
 * into this screen.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.util.TranslationHelper
import kotlinx.coroutines.launch

/**
 * Name, email and password for a new account. registerAndSignIn does the work: without a session
 * in the reply (email confirmation on) it goes to the code entry, otherwise it stores the session
 * and goes on to the plans.
 */
@Composable
fun RegisterScreen(
    onNavigateToVerify: (String) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToPlans: () -> Unit
) {
    val context = LocalContext.current
    // Registration runs in this scope, so it is cancelled if the screen leaves the composition.
    val scope = rememberCoroutineScope()

    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Empty means no message. It is cleared on each new attempt.
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }

    AuthScreenColumn {
        Spacer(modifier = Modifier.height(32.dp))
        AuthTitle(TranslationHelper.t("Create an Account"), TranslationHelper.t("Sign up to save and sync your QR codes"))

        AuthTextField(name.value, { name.value = it }, TranslationHelper.t("Account Name"), Icons.Default.Person)
        Spacer(modifier = Modifier.height(12.dp))
        AuthTextField(email.value, { email.value = it }, TranslationHelper.t("Email"), Icons.Default.Email, KeyboardType.Email)
        Spacer(modifier = Modifier.height(12.dp))
        AuthTextField(password.value, { password.value = it }, TranslationHelper.t("Password"), Icons.Default.Lock, KeyboardType.Password, isPassword = true)
        Spacer(modifier = Modifier.height(12.dp))

        AuthMessage(errorMessage.value)

        // Sign Up is enabled once the email is not blank and the password is not empty. The name
        // may be left empty.
        AuthButton(
            text = TranslationHelper.t("Sign Up"),
            isLoading = isLoading.value,
            enabled = email.value.isNotBlank() && password.value.isNotEmpty()
        ) {
            // Loading is turned on and the old error cleared before the coroutine starts, so the
            // button shows the new state at once.
            isLoading.value = true
            errorMessage.value = ""
            email.value = email.value.trim()
            scope.launch {
                registerAndSignIn(onNavigateToVerify, context, onNavigateToPlans, email, password, name, errorMessage, isLoading)
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        TextButton(onClick = onNavigateToLogin) {
            Text(text = TranslationHelper.t("Already have an account? Login"), color = MaterialTheme.colorScheme.primary)
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}
