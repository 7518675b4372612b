package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.Experience

class ExperienceEndDateDescendingAlt: Comparator<Experience> by ExperienceEndDateDescending()
