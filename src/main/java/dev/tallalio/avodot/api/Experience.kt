package dev.tallalio.avodot.api

import dev.tallalio.avodot.parseDateToComparable
import kotlinx.serialization.Serializable

/**
 * A job held by a candidate. The id is null until the server stores the entry. An end date that is
 * blank, "Presente" or "Actual" marks the current job.
 */
@Serializable
data class Experience(
    val id: String? = null,
    val role: String,
    val company: String,
    val startDate: String? = null,
    val endDate: String? = null,
    val period: String? = null,
    val description: String? = null
) {
    val isCurrent: Boolean get() = parseDateToComparable(endDate) == Int.MAX_VALUE
    val duration: String get() = period ?: "${startDate ?: ""} - ${endDate ?: ""}"
}
