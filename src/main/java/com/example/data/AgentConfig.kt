/*
 * Plain holder for an agent's prompt, optional token and motif.
 */
package com.example.data

data class AgentConfig(
    val id: Int? = null,
    val prompt: String,
    val token: String?,
    val motif: String?
)
