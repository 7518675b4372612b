package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * One chat message as the server stores it; senderName is filled in events so a notification can
 * name the sender.
 */
@Serializable
data class Message(
    val id: String? = null,
    val senderId: String,
    val senderName: String = "",
    val receiverId: String,
    val text: String? = null,
    val type: MessageType = MessageType.TEXT,
    val attachmentUrl: String? = null,
    val isRead: Boolean = false,
    val createdAt: String? = null
)
