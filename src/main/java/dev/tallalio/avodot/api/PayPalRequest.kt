/*
 * Carries a single plan string as a serializable request body.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class PayPalRequest(
    val plan: String
)
