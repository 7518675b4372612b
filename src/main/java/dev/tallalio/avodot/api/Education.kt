package dev.tallalio.avodot.api

import dev.tallalio.avodot.parseDateToComparable
import kotlinx.serialization.Serializable

/**
 * A degree or course; same date rules as Experience.
 */
@Serializable
data class Education(
    val id: String? = null,
    val degree: String,
    val institution: String,
    val startDate: String? = null,
    val endDate: String? = null,
    val period: String? = null,
    val description: String? = null
) {
    val isCurrent: Boolean get() = parseDateToComparable(endDate) == Int.MAX_VALUE
    val duration: String get() = period ?: "${startDate ?: ""} - ${endDate ?: ""}"
}
