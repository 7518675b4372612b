package dev.tallalio.avodot.ui

class ItemContentTypeAt(
    private val itemContentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index lookup as ItemKeyAt, but the content type may be null.
     */
    override fun invoke(index: Int): Any? = itemContentType(items[index])
}
