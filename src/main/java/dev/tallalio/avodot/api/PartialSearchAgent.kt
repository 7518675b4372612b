/*
 * Holds search-agent fields that are all nullable and default to null, so an instance can carry
 * only the values a caller sets.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that leaves out any field.
 */
@Serializable
internal data class PartialSearchAgent(
    val isActive: Boolean? = null,
    val name: String? = null,
    val keywords: List<String>? = null,
    val location: String? = null,
    val minSalary: Int? = null,
    val jobType: JobType? = null,
    val contractType: ContractType? = null,
    val requiredSkills: List<String>? = null,
    val requiredLanguages: List<Language>? = null
)
