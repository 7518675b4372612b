package dev.tallalio.avodot.ui

/**
 * Key function that always yields null for any item.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
