/*
 * Serializable reply carrying one required, non-null suggestion string.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SuggestBioResponse(
    val suggestion: String
)
