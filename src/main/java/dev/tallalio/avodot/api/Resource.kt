/*
 * Holds one user profile as a serializable value: contact details, role and availability, CV
 * content, skills and languages, work and education history, owned jobs, rating, and an optional
 * code sample.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Under default decoding, any property missing from the input takes its default, so only id and
 * name must be present. For example, an input without role decodes as a candidate who is looking
 * for work.
 */
@Serializable
data class Resource(
    val id: String,
    val email: String? = null,
    val name: String,
    val role: UserRole = UserRole.CANDIDATE,
    val isLookingForWork: Boolean = true,
    val availableFrom: String? = "Inmediata",
    val phoneNumber: String? = null,
    val countryCode: String? = "AR",
    val title: String? = null,
    val bio: String = "",
    val location: String = "Remote",
    val skills: List<String> = emptyList(),
    val languages: List<Language> = emptyList(),
    val experience: Int = 0,
    val isPremium: Boolean = false,
    val avatarUrl: String? = null,
    val rawCvData: String? = null,
    val matchPercentage: Int? = null,
    val experiences: List<Experience> = emptyList(),
    val education: List<Education> = emptyList(),
    val ownedJobs: List<Job> = emptyList(),
    val rating: Float = 0f,
    val reviewCount: Int = 0,
    val codeSnippet: String? = null,
    val codeLanguage: String? = null,
    val codeComment: String? = null,
    val githubUrl: String? = null
)
