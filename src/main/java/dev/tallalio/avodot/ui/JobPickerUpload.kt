/*
 * Sends a document's bytes and MIME type off for job parsing, keeping a busy flag true during the
 * call and reporting success or the error message in a snackbar.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi

internal class JobPickerUpload(
    private val api: AvodotApi,
    private val bytes: ByteArray,
    private val mime: String,
    private val snackbarHostState: SnackbarHostState,
    private val isParsingJob: MutableState<Boolean>,
) {
    internal suspend fun upload() {
        isParsingJob.value = true
        try {
            api.parseJob(bytes, mime)
            snackbarHostState.showSnackbar("📄 Documento enviado. La IA poblará los campos pronto.")
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("Error al procesar: ${e.message}")
        } finally {
            // Sits in finally, so the flag drops back to false even when the call or the snackbar
            // throws.
            isParsingJob.value = false
        }
    }
}
