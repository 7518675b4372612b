/*
 * Sends pasted LinkedIn profile text to the deep sync endpoint and shows a progress flag while it
 * runs. On success, it reloads the resource, closes the sync form, clears the text and shows a
 * snackbar.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.LinkedInSyncResponse
import dev.tallalio.avodot.api.Resource

internal suspend fun syncLinkedInProfile(
    api: AvodotApi,
    currentResourceId: String,
    snackbarHostState: SnackbarHostState,
    isSyncingLinkedIn: MutableState<Boolean>,
    linkedInProfileText: MutableState<String>,
    resource: MutableState<Resource?>,
    showLinkedInSync: MutableState<Boolean>
) {
    // Set before the network call so the UI can show progress for its whole length.
    isSyncingLinkedIn.value = true
    try {
        val res: LinkedInSyncResponse = api.syncLinkedInDeep(linkedInProfileText.value)
        // On an unsuccessful sync, nothing is shown and the pasted text stays in place for a
        // retry.
        if (res.success) {
            val freshResource = api.getResource(currentResourceId)
            resource.value = freshResource
            showLinkedInSync.value = false
            linkedInProfileText.value = ""
            // showSnackbar suspends until the snackbar is dismissed, so the syncing flag stays
            // true until then.
            snackbarHostState.showSnackbar("✨ Perfil sincronizado con IA")
        }
    } finally {
        // Reached on success, on an unsuccessful sync and when a call throws.
        isSyncingLinkedIn.value = false
    }
}
