/*
 * Maps a list index to the key of the item at that index; an index outside the list throws.
 */
package dev.tallalio.avodot.ui

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
