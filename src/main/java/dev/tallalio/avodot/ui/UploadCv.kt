/*
 * Uploads CV bytes with their MIME type for backend parsing and reports the outcome in a snackbar,
 * while a flag marks the upload as in progress.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi

/** Envía el CV al backend para procesarlo y muestra el resultado en un snackbar */
suspend fun uploadCv(api: AvodotApi, bytes: ByteArray, mime: String, snackbarHostState: SnackbarHostState, isParsingCV: MutableState<Boolean>) {
    try {
        isParsingCV.value = true
        try {
            api.parseCV(bytes, mime)
            // showSnackbar suspends until the snackbar is dismissed, so the parsing flag stays
            // true until then.
            snackbarHostState.showSnackbar("📄 Perfil enviado a procesar. Te notificaremos pronto.")
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("Error al subir archivo: ${e.message}")
        }
    } finally {
        // The outer finally clears the flag even when the error snackbar itself throws.
        isParsingCV.value = false
    }
}
