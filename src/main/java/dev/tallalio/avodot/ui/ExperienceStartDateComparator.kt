/*
 * Orders Experience items by the previous comparator first, then, only when that returns zero, by
 * start date with the latest first; every item must really be an Experience.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.parseDateToComparable
import dev.tallalio.avodot.api.Experience
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
internal class ExperienceStartDateComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result

        return compareValues(
            parseDateToComparable((b as Experience).startDate),
            parseDateToComparable((a as Experience).startDate))
    }
}
