/*
 * Carries one swipe as a serializable payload: only type is required, while the source and target
 * resource or job ids and the code snippet fields default to null.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SwipeRequest(
    val fromResourceId: String? = null,
    val fromJobId: String? = null,
    val toResourceId: String? = null,
    val toJobId: String? = null,
    val type: String,
    val codeSnippet: String? = null,
    val codeLanguage: String? = null,
    val codeComment: String? = null
)
