@file:JvmName("Time_androidKt")

package dev.tallalio.avodot

actual fun nowMillis(): Long {
    return System.currentTimeMillis()
}
