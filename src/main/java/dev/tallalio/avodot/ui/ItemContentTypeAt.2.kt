package dev.tallalio.avodot.ui

/**
 * Maps an index to the content type of the item at that position.
 */
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
