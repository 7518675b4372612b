/*
 * Sets an uploading flag around the upload, send and reload steps, and any exception skips the
 * remaining steps.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Message
import dev.tallalio.avodot.api.MessageType

// Uploads the image, sends it as an image message and reloads the conversation
internal suspend fun uploadChatImage(
    api: AvodotApi,
    bytes: ByteArray,
    otherUserId: String,
    isUploading: MutableState<Boolean>,
    messagesState: MutableState<List<Message>>
) {
    try {
        isUploading.value = true
        // The returned url is sent as the attachment.
        val url = api.uploadFile(bytes, "chat_image.jpg")
        api.sendMessage(
            receiverId = otherUserId,
            type = MessageType.IMAGE,
            attachmentUrl = url
        )
        messagesState.value = api.getMessages(otherUserId)
    } catch (e: Exception) {
        // Errors are only printed, so messagesState keeps its previous list.
        println("UPLOAD_ERROR: ${e.message}")
    } finally {
        // Clears the flag on both success and failure.
        isUploading.value = false
    }
}
