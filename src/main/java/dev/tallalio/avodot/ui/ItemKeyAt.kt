package dev.tallalio.avodot.ui

/**
 * Adapts a per-item key function to an index lookup into items.
 */
class ItemKeyAt(
    private val itemKey: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item at index and returns its key; index must be within items.
     * An index outside items throws, as List.get does.
     */
    override fun invoke(index: Int): Any = itemKey(items[index])
}
