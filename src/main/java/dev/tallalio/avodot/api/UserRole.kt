package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name; App.kt stores the name in the session and compares it as a string.
 */
@Serializable
enum class UserRole {
    CANDIDATE,
    RECRUITER
}
