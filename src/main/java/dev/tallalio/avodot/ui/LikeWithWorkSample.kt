/*
 * Follows the same LIKE flow as likeSwipe, but the request also carries the work sample typed into
 * the dialog. The code and comment fields are reset only after the swipe call returns without
 * throwing.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.SwipeRequest

internal suspend fun likeWithWorkSample(
    api: AvodotApi,
    currentResourceId: String,
    item: Job,
    snackbarHostState: SnackbarHostState,
    onGoPremium: () -> Unit,
    wsCode: MutableState<String>,
    wsLang: MutableState<String>,
    wsComment: MutableState<String>,
    matchedItem: MutableState<Job?>,
    items: MutableState<List<Job>>,
    showWorkSampleDialog: MutableState<Job?>,
) {
    try {
        val res = api.swipe(
            SwipeRequest(
                fromResourceId = currentResourceId,
                toJobId = item.id,
                type = "LIKE",
                codeSnippet = wsCode.value.ifBlank { null },
                codeLanguage = wsLang.value,
                codeComment = wsComment.value.ifBlank { null }
            )
        )
        if (res.isMatch) matchedItem.value = item
        items.value = items.value.filter { it.id != item.id }
        showWorkSampleDialog.value = null
        // Resetting here rather than in the catch keeps the typed sample after a failed call. The
        // language choice is kept for the next submission.
        wsCode.value = ""
        wsComment.value = ""
    } catch (e: Exception) {
        // On a 403 failure the fields are not cleared, so reopening the dialog shows the previous
        // text.
        if (e.message?.contains("403") == true) {
            showWorkSampleDialog.value = null
            val result = snackbarHostState.showSnackbar(
                message = "Límite de likes alcanzado",
                actionLabel = "ACTUALIZAR"
            )
            if (result == SnackbarResult.ActionPerformed) onGoPremium()
        }
    }
}
