/*
 * Lists the two platform kinds a Platform can report.
 */
package dev.tallalio.avodot

enum class PlatformType {
    ANDROID,
    IOS,
}
