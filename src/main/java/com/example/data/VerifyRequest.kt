package com.example.data

/**
 * Body for OTP verification; type is the flow the code was mailed for, such as "signup" or
 * "recovery".
 */
data class VerifyRequest(
    val type: String,
    val email: String,
    val token: String
)
