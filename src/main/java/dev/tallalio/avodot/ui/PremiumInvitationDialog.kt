package dev.tallalio.avodot.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Invites a free user to Premium for one feature; upgrading closes the dialog and opens Premium.
 */
@Composable
fun PremiumInvitationDialog(feature: String, onDismiss: () -> Unit, onUpgrade: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.WorkspacePremium, null, tint = Color(0xFFFFB300)) },
        title = { Text("Función Premium", fontWeight = FontWeight.Bold) },
        text = { Text("$feature está disponible solo para usuarios Premium. ¡Mejora tu cuenta para desbloquearlo!") },
        confirmButton = {
            Button(
                onClick = { onDismiss(); onUpgrade() },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))
            ) { Text("Hazte Premium") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Ahora no") } }
    )
}
