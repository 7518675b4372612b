/*
 * Holds seven serializable swipe, like, match, job and applicant counts; a missing field decodes
 * as zero.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class StatSummary(
    val totalSwipes: Int = 0,
    val likesSent: Int = 0,
    val likesReceived: Int = 0,
    val matchesCount: Int = 0,
    val activeJobsCount: Int = 0,
    val totalApplicants: Int = 0,
    val totalMatches: Int = 0
)
