/*
 * Orders Education items by end date, latest first, because b's parsed date is compared against
 * a's; every item must really be an Education.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.parseDateToComparable
import dev.tallalio.avodot.api.Education
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
internal class EducationEndDateComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        return compareValues(
            parseDateToComparable((b as Education).endDate),
            parseDateToComparable((a as Education).endDate))
    }
}
