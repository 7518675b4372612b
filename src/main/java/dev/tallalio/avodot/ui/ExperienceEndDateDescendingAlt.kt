/*
 * Orders Experience entries by parsed end date, latest first.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.parseDateToComparable

class ExperienceEndDateDescendingAlt: Comparator<Experience>
{
    override fun compare(a: Experience, b: Experience): Int
    {
        val da = parseDateToComparable(a.endDate)
        val db = parseDateToComparable(b.endDate)
        // The arguments are swapped for descending order, and since compareValues treats null as
        // smallest, null dates end up last.
        return compareValues(db, da)
    }
}
