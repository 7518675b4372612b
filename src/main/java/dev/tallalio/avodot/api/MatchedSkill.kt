/*
 * Pairs a skill with the user's years; neither field has a default, so decoding needs both keys.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class MatchedSkill(
    val skill: String,
    val userYears: Int
)
