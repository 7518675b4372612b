/*
 * Serializable login reply where every field defaults to null, so any key missing from the input
 * still decodes.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val resource: Resource? = null,
    val token: String? = null,
    val message: String? = null,
    val userId: String? = null,
    val error: String? = null
)
