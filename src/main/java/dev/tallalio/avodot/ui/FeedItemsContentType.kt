/*
 * Adapts a per-job content-type function to the index-based form a lazy list asks for, by looking
 * up the job at that index.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Job

internal class FeedItemsContentType(
    private val contentType: Function1<Job, Nothing?>,
    private val items: List<Job>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
