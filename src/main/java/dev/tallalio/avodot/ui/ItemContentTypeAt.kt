/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package dev.tallalio.avodot.ui

class ItemContentTypeAt(
    private val itemContentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = itemContentType(items[index])
}
