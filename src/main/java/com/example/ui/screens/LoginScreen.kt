/*
 * Builds the email sign-in screen in Compose, plus the small shared pieces other sign-in screens
 * reuse: the scrolling page, title, field, field colours, message line and primary button.
 * LoginScreen keeps its form and panel state in remembered MutableStates, so a click handler
 * writes a value and the next recomposition redraws from it. Network calls run in coroutines from
 * the screen's scope. The email sign-in hands its AuthResponse to storeSession, which writes the
 * tokens and reads the profile before onLoginSuccess is called. The forgot-password panel shares
 * the email, error and loading states with the form, so switching views carries the typed address
 * across.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.credentials.CredentialManager
import com.example.data.AuthRequest
import com.example.data.AuthResponse
import com.example.data.SupabaseClient
import com.example.ui.theme.ThemeState
import com.example.util.ErrorSanitizer
import com.example.util.PrefsHelper
import com.example.util.TranslationHelper
import kotlinx.coroutines.launch

/**
 * Email and password sign-in, with the forgot-password panel, Google sign-in and the ways to
 * register or to continue as a guest through the plans screen. "Forgot Password?" swaps the form
 * for the panel in place; the panel sends the recovery mail, offers a resend and then hands the
 * address to the code entry with the flow type "recovery".
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToPlans: () -> Unit,
    onNavigateToVerify: (String, String) -> Unit
) {
    // Tied to this screen's composition, so coroutines launched from the click handlers are
    // cancelled when the screen leaves it.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One CredentialManager per screen; loginWithGoogle falls back to the browser when it finds no
    // provider.
    val credentialManager = remember { CredentialManager.create(context) }

    // The login form and the forgot-password panel share email, so an address typed in one view is
    // already filled in when the other opens.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // errorMessage holds the email-login or recovery error. googleError is written only by the
    // Google path, and the login form shows it only while errorMessage is empty.
    val errorMessage = remember { mutableStateOf("") }
    val googleError = remember { mutableStateOf<String?>(null) }
    // isLoading disables the Login button through AuthButton and also the Google button, so this
    // form starts one sign-in call at a time. It also drives the spinner of Send Reset Email.
    val isLoading = remember { mutableStateOf(false) }

    // Forgot-password panel state; isSent flips only when the recovery mail went out.
    val showForgot = remember { mutableStateOf(false) }
    val isSent = remember { mutableStateOf(false) }
    val resendMessage = remember { mutableStateOf("") }
    // isResending is kept apart from isLoading, so a resend disables only the Resend Email button
    // and leaves Enter Code usable.
    val isResending = remember { mutableStateOf(false) }

    AuthScreenColumn {
        Spacer(modifier = Modifier.height(32.dp))
        Box(
            modifier = Modifier
                .size(72.dp)
                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.QrCode, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Spacer(modifier = Modifier.height(24.dp))

        // The two views replace each other inside the same column without navigating, so all the
        // state above survives the switch.
        if (!showForgot.value) {
            AuthTitle(TranslationHelper.t("Welcome Back"), TranslationHelper.t("Sign in to continue"))

            AuthTextField(email.value, { email.value = it }, TranslationHelper.t("Email"), Icons.Default.Email, KeyboardType.Email)
            Spacer(modifier = Modifier.height(12.dp))
            AuthTextField(password.value, { password.value = it }, TranslationHelper.t("Password"), Icons.Default.Lock, KeyboardType.Password, isPassword = true)

            // errorMessage is cleared first because the panel also shows errorMessage; without
            // this, a failed login's error would reappear there.
            TextButton(
                onClick = {
                    errorMessage.value = ""
                    showForgot.value = true
                },
                modifier = Modifier.align(Alignment.End)
            ) {
                Text(text = TranslationHelper.t("Forgot Password?"), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
            }

            // For example, with errorMessage "" and googleError "Cancelled", the line reads
            // Cancelled. When both are set, only errorMessage is shown.
            AuthMessage(errorMessage.value.ifEmpty { googleError.value.orEmpty() })

            // The button needs a non-blank email and a non-empty password. The password is never
            // trimmed, so spaces count, while the email is trimmed before it is sent.
            AuthButton(
                text = TranslationHelper.t("Login"),
                isLoading = isLoading.value,
                enabled = email.value.isNotBlank() && password.value.isNotEmpty()
            ) {
                // The spinner flag is set and both error lines are cleared before launching, so
                // the old error disappears on the same frame as the click.
                isLoading.value = true
                errorMessage.value = ""
                googleError.value = null
                scope.launch {
                    try {
                        val session = SupabaseClient.auth.signIn(
                            request = AuthRequest(email = email.value.trim(), password = password.value)
                        )
                        // storeSession finishes before onLoginSuccess. The next screen therefore
                        // finds the tokens set, guest mode off, and the plan and theme if the
                        // profile read succeeded.
                        storeSession(context, session)
                        onLoginSuccess()
                    } catch (e: Exception) {
                        // Any exception from signIn or from the token writes in storeSession ends
                        // up here. onLoginSuccess is skipped, and the sanitized text appears above
                        // the Login button.
                        errorMessage.value = ErrorSanitizer.sanitize(e)
                    } finally {
                        // Runs on success, failure and cancellation alike, so the Login button
                        // never stays locked in its spinner.
                        isLoading.value = false
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))

            // Google sign-in: Credential Manager first, the browser when no account provider
            // answers. Errors come back through googleError.
            OutlinedButton(
                onClick = {
                    isLoading.value = true
                    errorMessage.value = ""
                    googleError.value = null
                    scope.launch {
                        // The isLoading and googleError states are handed over, so loginWithGoogle
                        // decides when the spinner stops and which error shows. This handler does
                        // not reset either state afterwards.
                        loginWithGoogle(credentialManager, context, onLoginSuccess, isLoading, googleError)
                    }
                },
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                Text(text = TranslationHelper.t("Continue with Google"), color = Color.White, fontWeight = FontWeight.Bold)
            }

            Spacer(modifier = Modifier.height(16.dp))
            TextButton(onClick = onNavigateToRegister) {
                Text(text = TranslationHelper.t("Don't have an account? Sign Up"), color = MaterialTheme.colorScheme.primary)
            }
            // The way in without an account: plans, then the dashboard as a guest.
            TextButton(onClick = onNavigateToPlans) {
                Text(text = TranslationHelper.t("Guest Mode"), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            AuthTitle(TranslationHelper.t("Forgot Password?"), TranslationHelper.t("Enter your email to receive a password reset code."))

            AuthTextField(email.value, { email.value = it }, TranslationHelper.t("Email"), Icons.Default.Email, KeyboardType.Email)
            Spacer(modifier = Modifier.height(12.dp))

            // Before a successful send, this shows the error line and the Send button. Once isSent
            // is true, it shows the confirmation, Enter Code and Resend instead.
            if (!isSent.value) {
                AuthMessage(errorMessage.value)
                AuthButton(
                    text = TranslationHelper.t("Send Reset Email"),
                    isLoading = isLoading.value,
                    enabled = email.value.isNotBlank()
                ) {
                    isLoading.value = true
                    errorMessage.value = ""
                    // The mail's link comes back to MainActivity with a recovery session.
                    PrefsHelper.expectAuthCallback(context)
                    scope.launch {
                        // The address is trimmed here and again for Enter Code and Resend, so all
                        // three use the same value. sendForgotPasswordEmail receives the states
                        // and sets isSent, errorMessage and isLoading itself.
                        sendForgotPasswordEmail(email.value.trim(), isSent, errorMessage, isLoading)
                    }
                }
            } else {
                Text(
                    text = TranslationHelper.t("A reset code has been sent to your email."),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                // resendMessage is passed through TranslationHelper.t when it is displayed, not
                // when it is stored.
                if (resendMessage.value.isNotEmpty()) {
                    Text(
                        text = TranslationHelper.t(resendMessage.value),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // This button only navigates and starts no call, so isLoading is fixed at false
                // and it never shows a spinner.
                AuthButton(text = TranslationHelper.t("Enter Code"), isLoading = false) {
                    // The second argument, "recovery", is the flow type passed on to the code
                    // entry, which separates it from other verification flows.
                    onNavigateToVerify(email.value.trim(), "recovery")
                }
                // The button disables itself through isResending. resendForgotPasswordEmail is
                // handed that state and is the one that clears it.
                TextButton(
                    onClick = {
                        isResending.value = true
                        resendMessage.value = ""
                        scope.launch {
                            resendForgotPasswordEmail(email.value.trim(), resendMessage, isResending)
                        }
                    },
                    enabled = !isResending.value
                ) {
                    Text(text = TranslationHelper.t("Resend Email"), color = MaterialTheme.colorScheme.primary)
                }
            }

            // Resets every panel state except email, so reopening the panel starts again at the
            // send step with the same address.
            TextButton(
                onClick = {
                    showForgot.value = false
                    isSent.value = false
                    resendMessage.value = ""
                    errorMessage.value = ""
                }
            ) {
                Text(text = TranslationHelper.t("Back to Login"), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * Keeps a session the way the start and the Google sign-in do: tokens in SupabaseClient and in the
 * preferences, guest mode off, then the profile's plan and theme. A failed profile read does not
 * undo the sign-in.
 */
internal suspend fun storeSession(context: Context, session: AuthResponse) {
    // The tokens go into memory and preferences before the profile read, so a failure in that read
    // still leaves a complete signed-in session.
    SupabaseClient.currentUserToken = session.access_token
    SupabaseClient.currentRefreshToken = session.refresh_token
    PrefsHelper.saveTokens(context, session.access_token, session.refresh_token)
    SupabaseClient.isGuest = false
    try {
        // The filter is built as "eq." followed by the user id. When the response carries no user,
        // null is passed in place of a filter.
        val profiles = SupabaseClient.db.getProfile(session.user?.let { "eq.${it.id}" })
        if (profiles.isNotEmpty()) {
            // Only the first row is read. A plan that is absent or not a String becomes "free";
            // for example, a row whose plan is 42 saves "free".
            val plan = profiles[0]["plan"] as? String ?: "free"
            SupabaseClient.currentPlan = plan
            PrefsHelper.savePlan(context, plan)
            val theme = profiles[0]["theme"] as? String
            // A null or empty theme leaves the saved theme and ThemeState untouched.
            if (!theme.isNullOrEmpty()) {
                val validThemes = listOf("cyan", "purple", "emerald", "sunset", "crimson", "gold", "cyberpunk", "midnight")
                // Matching ignores case and the lowercase form is what gets stored. For example,
                // "Purple" saves "purple", while "ocean" is unknown and saves "gold".
                val validTheme = if (validThemes.contains(theme.lowercase())) theme.lowercase() else "gold"
                PrefsHelper.saveTheme(context, validTheme)
                ThemeState.currentTheme.value = validTheme
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The scrolling page of the sign-in screens. As in PlansScreen, the gradient sits before
 * verticalScroll, so it stays still while the content scrolls.
 */
@Composable
internal fun AuthScreenColumn(content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    // The order is fillMaxSize, background, verticalScroll, then padding. Because padding comes
    // after the scroll, the 24.dp inset scrolls with the content instead of framing it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.5f),
                        MaterialTheme.colorScheme.background
                    )
                )
            )
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        content = content
    )
}

/**
 * The bold white title and the subtitle in onSurfaceVariant above each form.
 */
@Composable
internal fun AuthTitle(title: String, subtitle: String) {
    // The title is always white rather than a scheme colour, so it assumes a dark background such
    // as the one from AuthScreenColumn.
    Text(text = title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(6.dp))
    Text(text = subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(24.dp))
}

/**
 * A single-line field with a label and a leading icon, in the colours of QrTextField. Passwords
 * are masked.
 */
@Composable
internal fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false
) {
    // The caller owns the text, because value and onValueChange pass straight through.
    // keyboardType only picks the soft keyboard; masking depends on isPassword alone, so
    // KeyboardType.Password without isPassword still shows the characters.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant) },
        leadingIcon = { Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant) },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = authFieldColors()
    )
}

/**
 * Reads MaterialTheme at each call, so container and border colours follow the current scheme. The
 * text stays white whether the field is focused or not.
 */
@Composable
internal fun authFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
    focusedBorderColor = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant
)

/**
 * An error or notice line in the error colour; nothing is drawn for an empty message.
 */
@Composable
internal fun AuthMessage(message: String) {
    if (message.isNotEmpty()) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        )
    }
}

/**
 * The full-width primary button of each form; a spinner replaces the text while a call runs.
 */
@Composable
internal fun AuthButton(text: String, isLoading: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // Whatever enabled says, a loading button is disabled, so a second tap cannot start a second
    // call while the first runs.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
    ) {
        // The height is fixed at 50.dp, so swapping the text for the 22.dp spinner does not resize
        // the button or shift the layout below it.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        } else {
            Text(text = text, color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
        }
    }
}
