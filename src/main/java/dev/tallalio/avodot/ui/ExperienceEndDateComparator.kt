/*
 * Orders Experience items by end date, latest first, because b's parsed date is compared against
 * a's; every item must really be an Experience.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.parseDateToComparable
import dev.tallalio.avodot.api.Experience
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
internal class ExperienceEndDateComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        return compareValues(
            parseDateToComparable((b as Experience).endDate),
            parseDateToComparable((a as Experience).endDate))
    }
}
