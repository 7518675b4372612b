package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience

class ExperienceStartDateThenDescendingAlt(previous: Comparator<Experience>): Comparator<Experience> by ExperienceStartDateThenDescending(previous)
