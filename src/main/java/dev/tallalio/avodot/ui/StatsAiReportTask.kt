/*
 * Simulates an AI report: raises a busy flag, waits, then fills a canned, role-dependent text and
 * reveals it; both texts are fixed apart from one interpolated value.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.api.UserStats
import kotlinx.coroutines.delay

class StatsAiReportTask(private val userRole: UserRole?, private val isGeneratingAi: MutableState<Boolean>, private val statsState: MutableState<UserStats?>, private val aiReportText: MutableState<String>, private val showAiReport: MutableState<Boolean>)
{
    suspend fun run()
    {
        isGeneratingAi.value = true
        // Fixed report text shown after a short wait
        delay(2000)
        // Only CANDIDATE gets the candidate text; any other role, including null, gets the job
        // text.
        val report = if (userRole == UserRole.CANDIDATE)
        {
            // Null stats or summary make this null, which the string template renders as the word
            // null.
            val matches = statsState.value?.summary?.likesSent
            "Basado en tus últimos $matches likes, hemos detectado que el 80% de las vacantes requieren 'Kubernetes'. Tu perfil actual tiene una compatibilidad del 65%. Sugerencia: Actualiza tu bio mencionando proyectos con Microservicios para aumentar tu tasa de match en un 25%."
        }
        else
        {
            val jobTitle = statsState.value?.jobStats?.firstOrNull()?.title
            "Tu vacante '$jobTitle' tiene una tasa de match del 12%. Los candidatos senior están pasando de largo por el rango salarial. Sugerencia: Incrementa el tope salarial en un 10% o destaca tus métricas de 'Test Coverage' del 90% para atraer talento de calidad."
        }
        // Text is written before the flags flip, so the report is complete when shown.
        aiReportText.value = report
        isGeneratingAi.value = false
        showAiReport.value = true
    }
}
