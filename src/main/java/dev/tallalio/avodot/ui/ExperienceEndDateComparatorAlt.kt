/*
 * Sorts experience entries by parsed end date in descending order, since b is compared to a.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.parseDateToComparable

private class ExperienceEndDateComparatorAlt : Comparator<Experience> {
    override fun compare(a: Experience, b: Experience): Int =
        compareValues(parseDateToComparable(b.endDate), parseDateToComparable(a.endDate))
}
