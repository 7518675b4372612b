/*
 * Serializable LinkedIn sync result; data defaults to null, so payloads may omit it.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class LinkedInSyncResponse(val success: Boolean, val data: LinkedInProfileData? = null)
