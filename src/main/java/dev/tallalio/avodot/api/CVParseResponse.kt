package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * What the AI read from an uploaded CV; skills carry their years as "Kotlin (3 años)". rawJson is
 * the extraction as the server received it, kept on the profile as rawCvData.
 */
@Serializable
data class CVParseResponse(
    val name: String? = null,
    val title: String? = null,
    val bio: String? = null,
    val skills: List<String> = emptyList(),
    val experiences: List<Experience> = emptyList(),
    val education: List<Education> = emptyList(),
    val rawJson: String? = null
)
