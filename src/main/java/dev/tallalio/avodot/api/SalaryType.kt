package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Period a salary range refers to; encoded as the constant's name.
 */
@Serializable
enum class SalaryType {
    YEARLY,
    MONTHLY,
    HOURLY
}
