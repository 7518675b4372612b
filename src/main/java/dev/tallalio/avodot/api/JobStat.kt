/*
 * Serializable per-job summary pairing an id and title with applicant and match counts.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class JobStat(
    val id: String,
    val title: String,
    val applicants: Int,
    val matches: Int
)
