/*
 * Sorts education entries by parsed end date in descending order, since b is compared to a.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.parseDateToComparable

private class EducationEndDateComparatorAlt : Comparator<Education> {
    override fun compare(a: Education, b: Education): Int =
        compareValues(parseDateToComparable(b.endDate), parseDateToComparable(a.endDate))
}
