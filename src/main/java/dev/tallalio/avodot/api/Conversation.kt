/*
 * Holds a summary of one conversation with another user; only the user id, name and lastMessageAt
 * are required.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * When decoding, any field with a default may be missing from the input and then takes that
 * default.
 */
@Serializable
data class Conversation(
    val otherUserId: String,
    val otherUserName: String,
    val otherUserAvatar: String? = null,
    val otherUserTitle: String? = null,
    val lastMessage: String? = null,
    val lastMessageAt: String,
    val unreadCount: Int = 0,
    val otherUserRating: Float = 0f,
    val otherUserReviewCount: Int = 0
)
