package dev.tallalio.avodot.ui

import dev.tallalio.avodot.parseDateToComparable
import dev.tallalio.avodot.api.Education
import kotlin.comparisons.compareValues

/**
 * Sorts educations by parsed end date in descending order, since b comes first.
 */
internal class EducationEndDateComparator : Comparator<Education> {
    override fun compare(a: Education, b: Education): Int =
        // Arguments are swapped (b before a), so the latest end date sorts first.
        compareValues(parseDateToComparable(b.endDate), parseDateToComparable(a.endDate))
}
