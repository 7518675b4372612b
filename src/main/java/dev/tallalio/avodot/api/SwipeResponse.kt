package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Answer to a swipe; isMatch is true when the other side had already liked back.
 */
@Serializable
data class SwipeResponse(
    val success: Boolean = true,
    val isMatch: Boolean = false
)
