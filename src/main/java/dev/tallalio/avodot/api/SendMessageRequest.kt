/*
 * Serializable request to send a message to receiverId; text and attachmentUrl default to null and
 * type defaults to TEXT.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val receiverId: String,
    val text: String? = null,
    val type: MessageType = MessageType.TEXT,
    val attachmentUrl: String? = null
)
