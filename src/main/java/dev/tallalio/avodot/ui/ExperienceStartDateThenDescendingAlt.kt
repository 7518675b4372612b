/*
 * Applies the given Experience comparator first, then breaks its ties by parsed start date in
 * descending order.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.parseDateToComparable

class ExperienceStartDateThenDescendingAlt(private val previous: Comparator<Experience>): Comparator<Experience>
{
    override fun compare(a: Experience, b: Experience): Int
    {
        val endCompare = previous.compare(a, b)
        // Start dates are consulted only when previous reports a tie.
        if (endCompare != 0) return endCompare

        val da = parseDateToComparable(a.startDate)
        val db = parseDateToComparable(b.startDate)
        return compareValues(db, da)
    }
}
