package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education

/**
 * Falls back to a descending start-date comparison only when previous reports the two educations
 * as equal.
 */
private class EducationStartDateThenComparatorAlt(
    previous: Comparator<Education>
) : Comparator<Education> by EducationStartDateComparator(previous)
