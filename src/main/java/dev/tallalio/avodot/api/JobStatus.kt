/*
 * Serializable job state; each constant is encoded by its name, so renaming one changes the stored
 * value.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
enum class JobStatus {
    ACTIVE,
    PAUSED,
    CLOSED
}
