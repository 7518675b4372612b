package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education

/**
 * Descending end-date order for educations, with the same logic as EducationEndDateComparator.
 */
private class EducationEndDateComparatorAlt : Comparator<Education> by EducationEndDateComparator()
