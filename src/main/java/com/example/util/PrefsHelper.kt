package com.example.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The saved session tokens, plan, theme and language, all in one preferences file.
 */
object PrefsHelper {
    private const val PREFS_NAME = "app_prefs"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_PLAN = "plan"
    private const val KEY_THEME = "theme"
    private const val KEY_LANGUAGE = "language"
    private const val KEY_AUTH_CALLBACK = "auth_callback_expected"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A null token is removed, so saveTokens(context, null, null) forgets the session.
     */
    fun saveTokens(context: Context, accessToken: String?, refreshToken: String?) {
        prefs(context).edit()
            .apply { if (accessToken != null) putString(KEY_ACCESS_TOKEN, accessToken) else remove(KEY_ACCESS_TOKEN) }
            .apply { if (refreshToken != null) putString(KEY_REFRESH_TOKEN, refreshToken) else remove(KEY_REFRESH_TOKEN) }
            .apply()
    }

    fun getToken(context: Context): String? = prefs(context).getString(KEY_ACCESS_TOKEN, null)

    fun getRefreshToken(context: Context): String? = prefs(context).getString(KEY_REFRESH_TOKEN, null)

    /**
     * Marks that the app sent the user off to a flow that returns to the callback link with tokens:
     * a recovery mail or Google sign-in in the browser.
     */
    fun expectAuthCallback(context: Context) {
        prefs(context).edit().putBoolean(KEY_AUTH_CALLBACK, true).apply()
    }

    /**
     * True once after expectAuthCallback, so a callback link is taken only when the app asked for it.
     */
    fun takeAuthCallback(context: Context): Boolean =
        prefs(context).getBoolean(KEY_AUTH_CALLBACK, false).also { prefs(context).edit().remove(KEY_AUTH_CALLBACK).apply() }

    fun savePlan(context: Context, plan: String) {
        prefs(context).edit().putString(KEY_PLAN, plan).apply()
    }

    /**
     * "free" until a plan has been saved.
     */
    fun getPlan(context: Context): String = prefs(context).getString(KEY_PLAN, null) ?: "free"

    fun saveTheme(context: Context, theme: String) {
        prefs(context).edit().putString(KEY_THEME, theme).apply()
    }

    /**
     * "gold", the theme ThemeState starts with, until a theme has been saved.
     */
    fun getTheme(context: Context): String = prefs(context).getString(KEY_THEME, null) ?: "gold"

    fun saveLanguage(context: Context, language: String) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply()
    }

    /**
     * null until a language has been chosen; the device locale then stays in use.
     */
    fun getLanguage(context: Context): String? = prefs(context).getString(KEY_LANGUAGE, null)
}
