/*
 * Email sign-in body with optional password and extra string data.
 */
package com.example.data

data class AuthRequest(
    val email: String,
    val password: String? = null,
    val data: Map<String, String>? = null
)
