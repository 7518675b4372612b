package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.parseDateToComparable

/**
 * Orders experiences by end date, newest first, because b is compared against a.
 */
private class ExperienceEndDateComparator : Comparator<Experience> {
    override fun compare(a: Experience, b: Experience): Int =
        compareValues(parseDateToComparable(b.endDate), parseDateToComparable(a.endDate))
}
