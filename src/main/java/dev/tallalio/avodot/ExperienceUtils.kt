/*
 * Maps a date string to a month count so dates compare in order; blank dates or those containing
 * Presente or Actual get Int.MAX_VALUE and sort last.
 */
@file:JvmName("ExperienceUtilsKt")

package dev.tallalio.avodot

fun parseDateToComparable(dateStr: String?): Int {
    if (dateStr.isNullOrBlank() || dateStr.contains("Presente", ignoreCase = true) || dateStr.contains("Actual", ignoreCase = true)) return Int.MAX_VALUE
    if (dateStr.trim().split("/").size == 2) {
        val parts = dateStr.trim().split("/")
        val month = parts[0].toIntOrNull() ?: 0
        val year = parts[1].toIntOrNull() ?: 0
        return year * 12 + month // Convertimos mes y año en una sola métrica absoluta
    }
    // A bare year such as "2021" gives month zero: 24252.
    val year = dateStr.trim().toIntOrNull() ?: 0
    return year * 12
}
