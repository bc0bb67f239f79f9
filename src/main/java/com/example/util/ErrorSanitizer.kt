package com.example.util

import com.example.data.SupabaseClient
import java.io.IOException
import retrofit2.HttpException

/**
 * Turns a failure into a short text for the screen: the server's own message when its error body
 * carries one, a network hint when the server could not be reached, else the exception's message.
 */
object ErrorSanitizer {
    fun sanitize(e: Throwable): String = when (e) {
        is HttpException -> serverMessage(e.response()?.errorBody()?.string())
            ?: "Request failed (code ${e.code()})"
        is IOException -> TranslationHelper.t("Network error. Please check your connection.")
        else -> serverMessage(e.message)
            ?: e.message?.takeIf { it.isNotBlank() }
            ?: TranslationHelper.t("Something went wrong. Please try again.")
    }

    // Supabase errors name their text error_description, msg, message or error (an object or a string).
    private fun serverMessage(body: String?): String? {
        if (body.isNullOrBlank() || !body.trimStart().startsWith("{")) return null
        val json = try {
            SupabaseClient.moshi.adapter(Map::class.java).fromJson(body)
        } catch (e: Exception) {
            null
        } ?: return null
        val error = json["error"]
        return listOf(json["error_description"], json["msg"], json["message"], (error as? Map<*, *>)?.get("message"), error)
            .firstNotNullOfOrNull { (it as? String)?.takeIf { text -> text.isNotBlank() } }
    }
}
