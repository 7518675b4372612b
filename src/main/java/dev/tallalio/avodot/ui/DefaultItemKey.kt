package dev.tallalio.avodot.ui

/**
 * Returns null for every item, regardless of its value.
 * Default key function that always returns null for any item.
 */
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
