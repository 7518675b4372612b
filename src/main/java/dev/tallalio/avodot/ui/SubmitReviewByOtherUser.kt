package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job

/**
 * Sends a review for the other user on the job, passing that user's id as freelancerId.
 */
private suspend fun submitReviewByOtherUser(
    api: AvodotApi,
    rating: Int,
    comment: String,
    job: Job
) {
    try {
        api.submitReview(stars = rating, comment = comment, freelancerId = job.otherUserId)
    } catch (e: Exception) {
        println("REVIEW_ERROR: ${e.message}")
    }
}
