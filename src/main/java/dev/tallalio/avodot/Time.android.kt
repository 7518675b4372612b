/*
 * Returns the current wall-clock time in epoch milliseconds on Android.
 */
@file:JvmName("Time_androidKt")

package dev.tallalio.avodot

fun nowMillis(): Long {
    return System.currentTimeMillis()
}
