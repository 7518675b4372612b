package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Education

class EducationStartDateThenDescendingAlt(previous: Comparator<Education>): Comparator<Education> by EducationStartDateThenDescending(previous)
