/*
 * Applies the given Education comparator first, then breaks its ties by parsed start date in
 * descending order.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.parseDateToComparable

class EducationStartDateThenDescendingAlt(private val previous: Comparator<Education>): Comparator<Education>
{
    override fun compare(a: Education, b: Education): Int
    {
        val endCompare = previous.compare(a, b)
        // Start dates are consulted only when previous reports a tie.
        if (endCompare != 0) return endCompare

        val da = parseDateToComparable(a.startDate)
        val db = parseDateToComparable(b.startDate)
        return compareValues(db, da)
    }
}
