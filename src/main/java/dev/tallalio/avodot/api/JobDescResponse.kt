/*
 * Serializable wrapper for a single description string, which decoding requires since it has no
 * default.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class JobDescResponse(
    val description: String
)
