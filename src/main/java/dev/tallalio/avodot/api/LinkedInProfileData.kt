package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Profile fields the AI extracted from pasted LinkedIn text.
 */
@Serializable
data class LinkedInProfileData(
    val name: String? = null,
    val title: String? = null,
    val bio: String? = null,
    val skills: List<String> = emptyList()
)
