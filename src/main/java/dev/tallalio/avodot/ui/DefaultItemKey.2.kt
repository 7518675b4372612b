package dev.tallalio.avodot.ui

/**
 * Default key function that always returns null for any item.
 */
object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
