/*
 * Serializable skill-suggestion request; unlike the bio request, both the title and the current
 * skills list are required.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SuggestSkillsRequest(
    val title: String,
    val currentSkills: List<String>
)
