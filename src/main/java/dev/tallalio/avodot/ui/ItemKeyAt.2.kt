package dev.tallalio.avodot.ui

/**
 * Adapts a per-item key function to an index lookup into items.
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * An index outside items throws, as List.get does.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
