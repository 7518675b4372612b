package dev.tallalio.avodot.ui

import dev.tallalio.avodot.parseDateToComparable
import dev.tallalio.avodot.api.Experience
import kotlin.comparisons.compareValues

/**
 * Orders experiences by end date, newest first, because b is compared against a.
 */
internal class ExperienceEndDateComparator : Comparator<Experience> {
    override fun compare(a: Experience, b: Experience): Int =
        // Arguments are swapped (b before a), so the latest end date sorts first; compareValues
        // puts null before non-null in ascending order.
        compareValues(parseDateToComparable(b.endDate), parseDateToComparable(a.endDate))
}
