/*
 * Renders one chat message from the list as a bubble, marked as mine when its sender matches myId.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.tallalio.avodot.api.Message

@Composable
internal fun LazyItemScope.MessageItemContent(
    index: Int,
    messagesState: List<Message>,
    myId: String,
) {
    val msg = messagesState[index]
    MessageBubble(msg, isMine = msg.senderId == myId)
}
