package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience

/**
 * Wraps previous and uses a descending start-date tiebreak when previous returns zero.
 */
private class ExperienceStartDateThenComparatorAlt(
    previous: Comparator<Experience>
) : Comparator<Experience> by ExperienceStartDateComparator(previous)
