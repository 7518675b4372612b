package dev.tallalio.avodot.ui

/**
 * Key function that always yields null for any item.
 * Returns null for every item, giving no explicit key.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
