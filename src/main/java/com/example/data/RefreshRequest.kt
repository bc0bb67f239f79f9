/*
 * Carries the refresh token sent to obtain a new session.
 */
package com.example.data

data class RefreshRequest(
    val refresh_token: String
)
