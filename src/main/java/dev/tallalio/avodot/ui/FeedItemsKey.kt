/*
 * Turns a per-job key function into an index-based key function by looking up items at that index.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Job

internal class FeedItemsKey(
    private val key: Function1<Job, String>,
    private val items: List<Job>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
