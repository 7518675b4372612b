/*
 * Content-type function that returns null for every job, so no content type is given.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Job

internal object FeedItemsNoContentType : Function1<Job, Nothing?> {
    override fun invoke(job: Job): Nothing? {
        return null
    }
}
