/*
 * Serializable skill requirement with its years of experience; mandatory is true when left out.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class JobRequirement(
    val skill: String,
    val years: Int,
    val mandatory: Boolean = true
)
