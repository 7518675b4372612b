/*
 * Keeps the wrapped comparator's order and breaks its ties by parsed start date, with later values
 * first.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.parseDateToComparable

private class ExperienceStartDateThenComparatorAlt(
    private val previous: Comparator<Experience>
) : Comparator<Experience> {
    override fun compare(a: Experience, b: Experience): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Since compareValues treats null as smallest, entries without a start date come last.
        return compareValues(parseDateToComparable(b.startDate), parseDateToComparable(a.startDate))
    }
}
