/*
 * Serializable pair of a name and a LanguageLevel; decoding fails if either key is absent.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class Language(
    val name: String,
    val level: LanguageLevel
)
