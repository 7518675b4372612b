package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.parseDateToComparable

/**
 * Sorts educations by parsed end date in descending order, since b comes first.
 */
private class EducationEndDateComparator : Comparator<Education> {
    override fun compare(a: Education, b: Education): Int =
        compareValues(parseDateToComparable(b.endDate), parseDateToComparable(a.endDate))
}
