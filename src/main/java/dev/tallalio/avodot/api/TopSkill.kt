package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * A skill and how many of the user's stored swipes involve it.
 */
@Serializable
data class TopSkill(
    val name: String,
    val count: Int
)
