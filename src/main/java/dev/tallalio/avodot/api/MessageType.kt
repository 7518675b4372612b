package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * TEXT messages carry text; IMAGE messages carry the uploaded file's URL in attachmentUrl.
 */
@Serializable
enum class MessageType {
    TEXT,
    IMAGE
}
