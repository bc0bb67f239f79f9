package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.example.data.IdTokenRequest
import com.example.data.SupabaseClient
import com.example.util.PrefsHelper
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

// --- FITUR LOGIN UTAMA MENGGUNAKAN GOOGLE CREDENTIAL MANAGER API ---
suspend fun loginWithGoogle(
    credentialManager: CredentialManager,
    context: Context,
    onNavigateToDashboard: () -> Unit,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String?>
) {
    var nativeLoginSuccess = false
    var userCanceledLogin = false

    try {
        // Ambil Web Client ID dari BuildConfig dengan aman (cek key GOOGLE_LOGIN_KEY)
        var webClientId = try {
            val field = com.example.BuildConfig::class.java.getField("GOOGLE_LOGIN_KEY")
            field.get(null)?.toString()
        } catch (e: Exception) {
            null
        }
        
        if (webClientId.isNullOrBlank() || webClientId.startsWith("YOUR_")) {
            webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"
        }

        // Langkah 1: Konfigurasi Pilihan Akun Google (Tampilkan semua akun yang terautentikasi di HP user)
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false) // Set true untuk filter akun yang pernah di-authorize saja
            .setServerClientId(webClientId)
            .setAutoSelectEnabled(false) // Set false agar user tetap memilih secara eksplisit
            .build()

        // Langkah 2: Susun Permintaan Kredensial
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // Langkah 3: Jalankan Dialog Native Google Account Selector
        val result = credentialManager.getCredential(
            context = context,
            request = request
        )

        // Langkah 4: Ambil Google ID Token
        val credential = result.credential
        if (credential is CustomCredential && 
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            val idToken = googleIdTokenCredential.idToken

            // Langkah 5: Kirim ID Token ke Supabase Auth via signInWithIdToken
            val authRes = SupabaseClient.auth.signInWithIdToken(
                request = IdTokenRequest(
                    provider = "google",
                    id_token = idToken
                )
            )

            // Langkah 6: Simpan Session Supabase ke Preferences (Agar Login Tetap Tersimpan)
            SupabaseClient.currentUserToken = authRes.access_token
            SupabaseClient.currentRefreshToken = authRes.refresh_token
            PrefsHelper.saveTokens(context, authRes.access_token, authRes.refresh_token)
            SupabaseClient.isGuest = false

            // Langkah 7: Baca/Cek Profil dari Database Supabase
            authRes.user?.let { user ->
                try {
                    val profiles = SupabaseClient.db.getProfile(
                        userId = "eq.${user.id}"
                    )
                    if (profiles.isNotEmpty()) {
                        // Sudah punya profil database (Update Plan & Theme)
                        val dbPlan = profiles[0]["plan"] as? String
                        // Plan dari database tidak dipakai, selalu "pro"
                        val plan = "pro"
                        SupabaseClient.currentPlan = plan
                        PrefsHelper.savePlan(context, plan)

                        // SINKRONISASI TEMA: Ambil tema jika sudah pernah disimpan di Supabase
                        val dbTheme = profiles[0]["theme"] as? String
                        val validThemes = listOf("cyan", "purple", "emerald", "sunset", "crimson", "gold", "cyberpunk", "midnight")
                        val resolvedTheme = if (dbTheme != null && dbTheme.lowercase() in validThemes) {
                            dbTheme.lowercase()
                        } else {
                            "cyan"
                        }
                        PrefsHelper.saveTheme(context, resolvedTheme)
                        com.example.ui.theme.ThemeState.currentTheme.value = resolvedTheme
                    } else {
                        // Akun baru: Buatkan Profil Database dengan plan "pro"
                        SupabaseClient.db.insertProfile(
                            mapOf(
                                "id" to user.id,
                                "email" to (user.email ?: ""),
                                "plan" to "pro",
                                "theme" to "cyan"
                            )
                        )
                        SupabaseClient.currentPlan = "pro"
                        PrefsHelper.savePlan(context, "pro")
                        PrefsHelper.saveTheme(context, "cyan")
                        com.example.ui.theme.ThemeState.currentTheme.value = "cyan"
                    }
                } catch (e: Exception) {
                    // Gagal baca/simpan profil tidak membatalkan login
                    e.printStackTrace()
                }
            }
            
            nativeLoginSuccess = true
            isLoading.value = false
            onNavigateToDashboard()
        }
    } catch (e: GetCredentialCancellationException) {
        userCanceledLogin = true
        // Pengguna membatalkan pemilihan akun, fallback browser di bawah tidak dijalankan
        isLoading.value = false
    } catch (e: Exception) {
        e.printStackTrace()
        // Cek jika error karena pembatalan oleh sistem
        if (e.message?.contains("cancel", ignoreCase = true) == true || 
            e.message?.contains("USER_CANCELED", ignoreCase = true) == true) {
            userCanceledLogin = true
            isLoading.value = false
        }
    }

    // Langkah 8: Jika Native Login tidak berhasil (bukan pembatalan), fallback ke login Google lewat browser
    if (!nativeLoginSuccess && !userCanceledLogin) {
        try {
            var customRedirectUrl: String? = try {
                val field = com.example.BuildConfig::class.java.getField("GOOGLE_CUSTOM_REDIRECT_URL")
                field.get(null)?.toString()
            } catch (e: Exception) { null }

            try {
                val redirectUri = if (customRedirectUrl.isNullOrBlank()) {
                    "com.example.app://callback"
                } else customRedirectUrl

                val baseUrl = com.example.BuildConfig.SUPABASE_URL.trimEnd('/')
                val authUrl = "$baseUrl/auth/v1/authorize?provider=google&redirect_to=$redirectUri"

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl))
                PrefsHelper.expectAuthCallback(context)
                context.startActivity(intent)
            } catch (e: Exception) {
                errorMessage.value = com.example.util.ErrorSanitizer.sanitize(e)
            }
        } finally {
            isLoading.value = false
        }
    }
}
