/*
 * Ends the session remotely unless guest, then always clears stored tokens and navigates to login.
 */
package com.example.ui.navigation

import android.content.Context
import androidx.navigation.NavHostController
import com.example.data.SupabaseClient
import com.example.util.PrefsHelper

suspend fun performLogout(context: Context, navController: NavHostController) {
    try {
        if (!SupabaseClient.isGuest) {
            val response = SupabaseClient.auth.logout()
            if (!response.isSuccessful) {
                // Caught just below, so a failed response is ignored the same as a thrown error.
                throw Exception("Logout failed")
            }
        }
    } catch (e: Exception) {
        // Even if server-side logout fails, we clear local state
    }
    // Clear local state regardless of remote success
    SupabaseClient.currentUserToken = null
    SupabaseClient.currentRefreshToken = null
    SupabaseClient.isGuest = true
    PrefsHelper.saveTokens(context, null, null)
    
    navController.navigate("login") {
        // Pops every back-stack entry so Back cannot return to signed-in screens.
        popUpTo(0) { inclusive = true }
    }
}
