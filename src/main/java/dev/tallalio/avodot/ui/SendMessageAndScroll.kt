package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Message

// Sends a text message, reloads the conversation and scrolls to the newest message
internal suspend fun sendMessageAndScroll(
    api: AvodotApi,
    withUserId: String,
    content: String,
    scrollState: LazyListState,
    messages: MutableState<List<Message>>
) {
    // Send first so the reload below includes the new message.
    api.sendMessage(withUserId, content)
    messages.value = api.getMessages(withUserId)
    // Scroll target is the last index, e.g. 5 messages scroll to index 4.
    scrollState.animateScrollToItem(messages.value.size - 1)
}
