/*
 * Sends a LIKE swipe from the current resource to a job and applies the result to shared Compose
 * state. A match sets matchedItem, the job leaves the list, and the work-sample dialog closes.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.SwipeRequest

internal suspend fun likeSwipe(
    api: AvodotApi,
    currentResourceId: String,
    item: Job,
    snackbarHostState: SnackbarHostState,
    onGoPremium: () -> Unit,
    matchedItem: MutableState<Job?>,
    items: MutableState<List<Job>>,
    showWorkSampleDialog: MutableState<Job?>,
) {
    try {
        val res = api.swipe(SwipeRequest(fromResourceId = currentResourceId, toJobId = item.id, type = "LIKE"))
        if (res.isMatch) matchedItem.value = item
        // Filtering by id removes every entry with this job's id, not just this instance.
        items.value = items.value.filter { it.id != item.id }
        showWorkSampleDialog.value = null
    } catch (e: Exception) {
        // Only failures whose message contains 403 close the dialog and offer the upgrade action.
        // Other exceptions leave all state untouched.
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
