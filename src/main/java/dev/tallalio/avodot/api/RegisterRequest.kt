/*
 * Bundles account details and a role into one serializable registration payload.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * The serialization plugin needs UserRole to be serializable too.
 */
@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    val name: String,
    val title: String,
    val location: String,
    val role: UserRole
)
