/*
 * Wraps the system GetContent picker in a FilePickerLauncher. The chosen file is read fully into
 * memory and passed to onFileSelected together with its MIME type.
 */
package dev.tallalio.avodot.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberFilePicker(onFileSelected: (ByteArray, String?) -> Unit): FilePickerLauncher {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri: Uri? ->
            if (uri != null) {
                val inputStream = context.contentResolver.openInputStream(uri)
                val mimeType: String? = context.contentResolver.getType(uri)
                // If no stream could be opened, bytes stay null and the callback is skipped.
                val bytes: ByteArray? = inputStream?.readBytes()
                if (bytes != null) {
                    // When the resolver reports no type, the generic binary type is passed
                    // instead.
                    onFileSelected(bytes, mimeType ?: "application/octet-stream")
                }
                inputStream?.close()
            }
        }
    )
    return object : FilePickerLauncher {
        override fun launch() {
            launcher.launch("*/*")
        }
    }
}
