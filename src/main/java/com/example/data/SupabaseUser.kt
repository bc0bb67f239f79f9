package com.example.data

/**
 * The user object inside an auth response; only id and email are read.
 */
data class SupabaseUser(
    val id: String,
    val email: String? = null
)
