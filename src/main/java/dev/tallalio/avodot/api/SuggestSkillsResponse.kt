/*
 * Carries a list of suggested skill strings as a kotlinx-serializable response payload.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SuggestSkillsResponse(
    val suggestions: List<String>
)
