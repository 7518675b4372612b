/*
 * Wraps another experience comparator and uses start date, in descending order, only to break that
 * comparator's ties.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.parseDateToComparable

private class ExperienceStartDateThenComparator(
    private val previous: Comparator<Experience>
) : Comparator<Experience> {
    override fun compare(a: Experience, b: Experience): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Swapped arguments make this descending, and compareValues places null dates last.
        return compareValues(parseDateToComparable(b.startDate), parseDateToComparable(a.startDate))
    }
}
