package com.example.data

/**
 * Body for the user update call. A null field is left out of the JSON, so only the given field
 * changes.
 */
data class UpdateUserRequest(
    val email: String? = null,
    val password: String? = null
)
