/*
 * Reacts to server events from a flow by updating shared UI state, showing snackbars and posting
 * system notifications. Every event other than PING first gets a generic snackbar naming its type.
 * The type then picks a handler: message and match events bump counters and notify, parse-result
 * events store the parsed CV or job, and agent alerts show a long snackbar plus a notification.
 * Snackbars are launched in the given scope because showSnackbar suspends until dismissed, so emit
 * returns without waiting on them.
 */
package dev.tallalio.avodot

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.api.AppEvent
import dev.tallalio.avodot.api.CVParseResponse
import dev.tallalio.avodot.api.JobParseResponse
import dev.tallalio.avodot.ui.NotificationManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class EventCollector(
    private val scope: CoroutineScope,
    private val notificationManager: NotificationManager,
    private val snackbarHostState: SnackbarHostState,
    private val unreadCount: MutableState<Int>,
    private val matchCount: MutableState<Int>,
    private val lastParsedCv: MutableState<CVParseResponse?>,
    private val lastParsedJob: MutableState<JobParseResponse?>
) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        println("SSE_DEBUG: Evento recibido: ${value.type}")
        
        if (value.type != "PING") {
            scope.launch {
                snackbarHostState.showSnackbar("🔔 Evento recibido: ${value.type}")
            }
        }

        // Unknown types, PING included, get no further handling.
        when (value.type) {
            "NEW_MESSAGE" -> {
                // Nothing in this collector decreases these counters.
                unreadCount.value++
                notificationManager.showNotification("Nuevo mensaje", value.message?.text ?: "Has recibido un mensaje")
            }
            "NEW_MATCH" -> {
                matchCount.value++
                notificationManager.showNotification("¡Nuevo Match!", "Has hecho match con ${value.userName ?: "alguien"}")
            }
            "CV_PARSED" -> {
                println("SSE_DEBUG: CV Procesado recibido")
                // A CV_PARSED event without data gets only the generic snackbar and leaves
                // lastParsedCv unchanged.
                value.data?.let { 
                    scope.launch { snackbarHostState.showSnackbar("✨ ¡CV procesado con éxito por la IA!") }
                    lastParsedCv.value = it
                }
            }
            "AGENT_ALERT" -> {
                scope.launch {
                    snackbarHostState.showSnackbar(
                        message = "🤖 ${value.agentName}: Nueva vacante de ${value.jobTitle} en ${value.company}",
                        duration = SnackbarDuration.Long
                    )
                }
                notificationManager.showNotification(
                    "Agente: ${value.agentName}",
                    "Nueva vacante para ${value.jobTitle} en ${value.company}"
                )
            }
            "JOB_PARSED" -> {
                println("SSE_DEBUG: Vacante Procesada recibido")
                // Likewise, JOB_PARSED without jobData leaves lastParsedJob as it was.
                value.jobData?.let { 
                    scope.launch { snackbarHostState.showSnackbar("✨ ¡Vacante procesada con éxito por la IA!") }
                    lastParsedJob.value = it
                }
            }
        }
    }
}
