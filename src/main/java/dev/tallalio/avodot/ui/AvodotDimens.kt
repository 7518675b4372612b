/*
 * Shared spacing, elevation and corner sizes in dp for the UI.
 */
package dev.tallalio.avodot.ui

import androidx.compose.ui.unit.dp

object AvodotDimens {
    val paddingSmall = 4.dp
    val paddingMedium = 8.dp
    val paddingLarge = 16.dp
    val cardElevation = 2.dp
    /**
     * Four times the resting cardElevation of 2.dp.
     */
    val cardElevationHover = 8.dp
    val cornerRadiusSmall = 4.dp
    val cornerRadiusMedium = 8.dp
    val cornerRadiusLarge = 16.dp
}
