package dev.tallalio.avodot.ui

import androidx.compose.ui.graphics.Color

/**
 * Shared palette so status and match-level colours stay consistent across screens; values are ARGB
 * with full opacity.
 */
object AvodotColors {
    // Success green, warning amber, error red
    val success = Color(0xFF00C853)
    val warning = Color(0xFFFFAB00)
    val error = Color(0xFFD50000)

    // Match levels
    val matchHigh = Color(0xFF6200EE)
    val matchMedium = Color(0xFF03DAC6)
    val matchLow = Color(0xFF018786)
}
