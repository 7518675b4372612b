/*
 * Holds serializable swipe, like and match counts, each zero when omitted.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class StatFunnel(
    val swipes: Int = 0,
    val likes: Int = 0,
    val matches: Int = 0
)
