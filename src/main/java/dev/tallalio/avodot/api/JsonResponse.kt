/*
 * Serializable reply whose fields all default to null, so missing JSON keys decode as null.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class JsonResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val url: String? = null
)
