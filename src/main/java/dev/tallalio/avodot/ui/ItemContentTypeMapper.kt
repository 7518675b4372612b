package dev.tallalio.avodot.ui

// Maps a lazy-list index to the content type of the item at that position.
class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; the list must match the lazy list's item count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
