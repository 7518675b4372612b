/*
 * Holds one search agent's criteria as a serializable value; every property except name has a
 * default, so input that omits them still decodes.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * With kotlinx's default Json settings, properties still at their defaults are left out when
 * encoding.
 */
@Serializable
data class SearchAgent(
    val id: String? = null,
    val name: String,
    val keywords: List<String> = emptyList(),
    val location: String? = null,
    val minSalary: Int? = null,
    val jobType: JobType? = null,
    val contractType: ContractType? = null,
    val requiredSkills: List<String> = emptyList(),
    val requiredLanguages: List<Language> = emptyList(),
    val isActive: Boolean = true,
    val resourceId: String? = null,
    val createdAt: String? = null,
)
