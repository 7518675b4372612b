package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience

/**
 * Descending end-date order for experiences, with the same logic as ExperienceEndDateComparator.
 */
private class ExperienceEndDateComparatorAlt : Comparator<Experience> by ExperienceEndDateComparator()
