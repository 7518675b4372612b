package dev.tallalio.avodot.ui

/**
 * Returns null for every item, regardless of its value.
 */
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
