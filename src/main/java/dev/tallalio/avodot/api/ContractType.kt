package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Encoded as the constant's name; the job form lists every constant as a chip.
 */
@Serializable
enum class ContractType {
    FULL_TIME,
    PART_TIME,
    FREELANCE,
    INTERNSHIP
}
