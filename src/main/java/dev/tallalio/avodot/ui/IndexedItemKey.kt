/*
 * Maps a list index to the key of the item there.
 */
package dev.tallalio.avodot.ui

internal class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items.get(index))
}
