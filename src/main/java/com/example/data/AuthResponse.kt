/*
 * Auth reply fields, all nullable with null defaults, including the user.
 */
package com.example.data

data class AuthResponse(
    val access_token: String? = null,
    val token_type: String? = null,
    val expires_in: Int? = null,
    val refresh_token: String? = null,
    val user: SupabaseUser? = null
)
