package dev.tallalio.avodot.ui

class ItemKeyAt(
    private val itemKey: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item at index and returns its key; index must be within items.
     */
    override fun invoke(index: Int): Any = itemKey(items[index])
}
