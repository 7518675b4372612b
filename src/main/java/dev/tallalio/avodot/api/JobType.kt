/*
 * Serializable work-location option, encoded by constant name like the status enum.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
enum class JobType {
    REMOTE,
    ONSITE,
    HYBRID
}
