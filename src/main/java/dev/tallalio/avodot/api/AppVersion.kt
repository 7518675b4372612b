/*
 * Serializable version record that the backend returns for the app.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String
)
