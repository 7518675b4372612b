/*
 * Handles a click on a card by choosing a path from the current resource's role. A recruiter sends
 * a LIKE at once, from their first owned job to the card's id, which is treated as a resource.
 * Every other role, including a resource that is still null, only opens the work-sample dialog.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeClickHandler(
    private val item: Job,
    private val scope: CoroutineScope,
    private val resourceState: MutableState<Resource?>,
    private val showWorkSampleDialog: MutableState<Job?>,
    private val api: AvodotApi,
    private val snackbarHostState: SnackbarHostState,
    private val onGoPremium: () -> Unit,
    private val matchedItem: MutableState<Job?>,
    private val items: MutableState<List<Job>>,
) : () -> Unit {

    override fun invoke() {
        val role = resourceState.value?.role
        // Recruiters like directly; everyone else attaches a work sample first.
        if (role == UserRole.RECRUITER) {
            // launch returns at once, so list and match state change later, when the swipe
            // completes.
            scope.launch {
                try {
                    // With no owned jobs or a null resource, fromJobId is sent as null.
                    val ownerJobId = resourceState.value?.ownedJobs?.firstOrNull()?.id
                    val res = api.swipe(SwipeRequest(
                        fromResourceId = null,
                        fromJobId = ownerJobId,
                        toResourceId = item.id,
                        toJobId = null,
                        type = "LIKE"
                    ))
                    // On a match, company and otherUserName fall back to "Candidato" when no name
                    // is known, and otherUserId is set to the liked item's id.
                    if (res.isMatch) matchedItem.value = item.copy(
                        company = item.otherUserName ?: "Candidato",
                        otherUserId = item.id,
                        otherUserName = item.otherUserName ?: "Candidato"
                    )
                    items.value = items.value.filter { it.id != item.id }
                } catch (e: Exception) {
                    if (e.message?.contains("403") == true) {
                        val result = snackbarHostState.showSnackbar(
                            message = "Límite de likes alcanzado",
                            actionLabel = "ACTUALIZAR"
                        )
                        if (result == SnackbarResult.ActionPerformed) onGoPremium()
                    }
                    // Every failure is printed, including 403s. This path never touches the
                    // work-sample dialog.
                    println("SWIPE_ERROR: ${e.message}")
                }
            }
        } else {
            showWorkSampleDialog.value = item
        }
    }
}
