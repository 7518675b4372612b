/*
 * Serializable profile-update body in which every field is nullable and defaults to null, so a
 * request may carry any subset of fields.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * The null defaults let absent keys deserialize without error.
 */
@Serializable
data class UpdateProfileRequest(
    val name: String? = null,
    val title: String? = null,
    val bio: String? = null,
    val location: String? = null,
    val isLookingForWork: Boolean? = null,
    val availableFrom: String? = null,
    val avatarUrl: String? = null,
    val skills: List<String>? = null,
    val languages: List<Language>? = null,
    val rawCvData: String? = null,
    val phoneNumber: String? = null,
    val countryCode: String? = null,
    val githubUrl: String? = null
)
