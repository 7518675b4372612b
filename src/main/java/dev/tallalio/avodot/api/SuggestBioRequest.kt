/*
 * Serializable bio-suggestion request whose title and skills may each be null or omitted.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SuggestBioRequest(
    val title: String? = null,
    val skills: List<String>? = null
)
