package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job

/**
 * Sends a review keyed by the job's own id, not by any user id.
 */
private suspend fun submitReviewById(
    api: AvodotApi,
    rating: Int,
    comment: String,
    job: Job
) {
    try {
        api.submitReview(stars = rating, comment = comment, id = job.id)
    } catch (e: Exception) {
        println("REVIEW_ERROR: ${e.message}")
    }
}
