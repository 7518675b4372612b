/*
 * Describes the running platform: its display name, type and version code.
 */
package dev.tallalio.avodot

interface Platform {
    val name: String
    val type: PlatformType
    val versionCode: Int
}
