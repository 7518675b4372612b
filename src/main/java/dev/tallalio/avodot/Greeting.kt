/*
 * Builds a greeting string from the current platform's name.
 */
package dev.tallalio.avodot

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
