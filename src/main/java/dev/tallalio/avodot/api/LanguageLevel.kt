/*
 * Four serializable constants, encoded by name, so renaming one changes the JSON it accepts.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
enum class LanguageLevel {
    BASIC,
    INTERMEDIATE,
    ADVANCED,
    NATIVE
}
