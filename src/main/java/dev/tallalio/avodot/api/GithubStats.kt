package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Public GitHub figures for the profile behind a feed row.
 */
@Serializable
data class GithubStats(
    val username: String,
    val publicRepos: Int = 0,
    val followers: Int = 0,
    val totalStars: Int = 0,
    val topLanguages: List<String> = emptyList()
)
