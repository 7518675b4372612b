package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.tallalio.avodot.api.Resource

/**
 * An applicant's profile, opened from a job's applicant row; "Chatear" opens the chat with them.
 */
@Composable
fun CandidateProfileDialog(candidate: Resource, onDismiss: () -> Unit, onChat: (String, String) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(candidate.name, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                candidate.title?.let { Text(it, fontWeight = FontWeight.SemiBold) }
                Text(candidate.location, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (candidate.bio.isNotBlank()) Text(candidate.bio)
                if (candidate.skills.isNotEmpty()) Text(candidate.skills.joinToString(", "))
            }
        },
        confirmButton = { Button(onClick = { onChat(candidate.id, candidate.name) }) { Text("Chatear") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}
