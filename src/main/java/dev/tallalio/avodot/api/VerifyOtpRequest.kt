/*
 * Serializable request carrying a userId and an otp string; both are required when decoding.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class VerifyOtpRequest(val userId: String, val otp: String)
