/*
 * Text styles for card titles and skill chips, built as Compose TextStyle values.
 */
package dev.tallalio.avodot.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AvodotTypography {
    val cardTitle = TextStyle(
        fontWeight = FontWeight.Black,
        fontSize = 18.sp,
        lineHeight = 24.sp
    )
    /**
     * Sets no lineHeight, leaving it unspecified for chips.
     */
    val skillChip = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp
    )
}
