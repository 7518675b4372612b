/*
 * Renders a job as a card showing its title, company, location with salary range, and requirement
 * chips, with an elevation that rises while the card is pressed. A tap detector in pointerInput
 * emits press, release or cancel interactions into a remembered interaction source. The pressed
 * state collected from that source picks the target of an animated float, and the float is passed
 * back as the card's elevation in dp.
 */
package ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.ui.AvodotDimens

@Composable
fun SwipeCard(
    job: Job,
    onSwiped: (SwipeDirection) -> Unit,
    modifier: Modifier = Modifier
) {
    // The interaction source is remembered so the pressed state persists across recompositions.
    // The card's press handler below reports each press to it.
    val interactionSource = remember { MutableInteractionSource() }
    // isPressed is true between an emitted Press and its matching Release or Cancel, and
    // collecting it as state recomposes the card whenever it flips.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Animates between the two dimension values as plain floats via .value, which are turned back
    // into dp for the card's elevation; the label names the animation for tooling.
    val cardElevation by animateFloatAsState(
        targetValue = if (isPressed) AvodotDimens.cardElevationHover.value else AvodotDimens.cardElevation.value,
        label = "cardElevation"
    )

    // The constant Unit key keeps the gesture coroutine running across recompositions.
    // tryAwaitRelease returns true when the pointer lifts normally and false when the gesture is
    // cancelled, so each Press is closed by exactly one Release or Cancel and isPressed does not
    // stay true.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .pointerInput(Unit) {
                // Sin manejo de gestos: onSwiped no se invoca
                detectTapGestures(onPress = {
                    val press = PressInteraction.Press(it)
                    interactionSource.emit(press)
                    interactionSource.emit(if (tryAwaitRelease()) PressInteraction.Release(press) else PressInteraction.Cancel(press))
                })
            },
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = cardElevation.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = job.title,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            
            // Dims only the two secondary lines by providing onSurfaceVariant at 70% alpha as
            // their content color.
            CompositionLocalProvider(
                LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            ) {
                Text(
                    text = job.company,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The range shows only when both bounds are non-null: location "Madrid" with 30000
                // and 45000 gives "Madrid • 30000 - 45000", and a missing bound gives "Madrid •
                // Salario no especificado".
                Text(
                    text = "${job.location} • ${if (job.salaryMin != null && job.salaryMax != null) 
                        "${job.salaryMin} - ${job.salaryMax}" else "Salario no especificado"}",
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
            
            // Chips wrap onto new rows when they run past the card width, and each one is
            // unselected with an empty click handler, so it only displays the skill.
            FlowRow(
                modifier = Modifier.padding(top = 8.dp)
            ) {
                job.requirements.forEach { req ->
                    FilterChip(
                        selected = false,
                        onClick = {},
                        label = { Text(req.skill) },
                        modifier = Modifier.padding(end = 8.dp, bottom = 8.dp)
                    )
                }
            }
        }
    }
}
