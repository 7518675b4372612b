/*
 * Orders Education entries by parsed end date, latest first.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.parseDateToComparable

class EducationEndDateDescendingAlt: Comparator<Education>
{
    override fun compare(a: Education, b: Education): Int
    {
        val da = parseDateToComparable(a.endDate)
        val db = parseDateToComparable(b.endDate)
        // The arguments are swapped for descending order, and since compareValues treats null as
        // smallest, null dates end up last.
        return compareValues(db, da)
    }
}
