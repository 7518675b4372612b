/*
 * Wraps another education comparator and uses start date, in descending order, only to break that
 * comparator's ties.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.parseDateToComparable

private class EducationStartDateThenComparator(
    private val previous: Comparator<Education>
) : Comparator<Education> {
    override fun compare(a: Education, b: Education): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Swapped arguments make this descending, and compareValues places null dates last.
        return compareValues(parseDateToComparable(b.startDate), parseDateToComparable(a.startDate))
    }
}
