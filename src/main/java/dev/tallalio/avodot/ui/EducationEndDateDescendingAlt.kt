package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education

class EducationEndDateDescendingAlt: Comparator<Education> by EducationEndDateDescending()
