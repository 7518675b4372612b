package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.tallalio.avodot.api.Job

/**
 * Items similar to the current one (a `contentType` such as "job"), each with a button to connect;
 * nothing shows while there are none.
 */
@Composable
fun SimilarContent(
    currentContentId: String,
    contentType: String,
    similarItems: List<Job>,
    isConnecting: Boolean,
    onConnect: (Job) -> Unit
) {
    // Keyed by content id and type, so when the current item changes the rows under it are rebuilt
    // rather than reused.
    key(currentContentId, contentType) {
        similarItems.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, modifier = Modifier.weight(1f))
                // Every button is disabled together while isConnecting is true, not only the one
                // tapped.
                TextButton(onClick = { onConnect(item) }, enabled = !isConnecting) { Text("Conectar") }
            }
        }
    }
}
