/*
 * Holds an order id and approval URL read from a serialized response.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class PayPalResponse(
    val orderId: String,
    val approveUrl: String
)
