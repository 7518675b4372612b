/*
 * Bundles a required summary with an optional funnel and skill and job lists, which decode to null
 * or empty when absent.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class UserStats(
    val summary: StatSummary,
    val funnel: StatFunnel? = null,
    val topSkills: List<TopSkill> = emptyList(),
    val jobStats: List<JobStat> = emptyList()
)
