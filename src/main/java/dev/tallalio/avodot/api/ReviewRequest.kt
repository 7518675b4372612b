package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * A rating from 1 to 5: of a match's company when id (the match's job id) is set, of the other user
 * when freelancerId is set.
 */
@Serializable
data class ReviewRequest(
    val stars: Int,
    val comment: String,
    val id: String? = null,
    val freelancerId: String? = null
)
