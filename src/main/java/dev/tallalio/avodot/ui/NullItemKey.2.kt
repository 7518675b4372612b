package dev.tallalio.avodot.ui

/**
 * Returns null for every item, giving no explicit key.
 */
internal object NullItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?) =
        null
}
