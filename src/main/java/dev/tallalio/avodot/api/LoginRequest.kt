/*
 * Serializable login request body; email and password are both required, non-null strings.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val email: String, val password: String)
