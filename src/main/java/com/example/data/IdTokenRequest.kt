/*
 * Pairs a provider string with an id_token string, both non-null.
 */
package com.example.data

data class IdTokenRequest(
    val provider: String,
    val id_token: String
)
