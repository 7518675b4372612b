/*
 * Serializable job-match result; missing strengths or gaps decode as empty lists, while
 * matchPercentage and aiInsight are required.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class JobCompatibility(
    val matchPercentage: Int,
    val strengths: List<String> = emptyList(),
    val gaps: List<String> = emptyList(),
    val aiInsight: String
)
