/*
 * Keeps the wrapped comparator's order and breaks its ties by parsed start date, with later values
 * first.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.parseDateToComparable

private class EducationStartDateThenComparatorAlt(
    private val previous: Comparator<Education>
) : Comparator<Education> {
    override fun compare(a: Education, b: Education): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Since compareValues treats null as smallest, entries without a start date come last.
        return compareValues(parseDateToComparable(b.startDate), parseDateToComparable(a.startDate))
    }
}
