/*
 * Turns the create-agent form state into a SearchAgent, sends it through the API and, on success,
 * closes the form, clears every field and reloads the agent list. Any exception leaves the form
 * filled in and only sets errorMessage to a user-facing text.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.SearchAgent
import kotlinx.coroutines.CoroutineScope

internal suspend fun createAgent(
    api: AvodotApi,
    errorMessage: MutableState<String?>,
    name: MutableState<String>,
    keywords: MutableState<String>,
    minSalary: MutableState<String>,
    selectedJobType: MutableState<JobType?>,
    selectedContractType: MutableState<ContractType?>,
    reqSkills: MutableState<List<String>>,
    reqLangs: MutableState<List<Language>>,
    showCreate: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    agents: MutableState<List<SearchAgent>>
) {
    try {
        // Cleared first so that an earlier failure's message does not stay on screen during a
        // retry.
        errorMessage.value = null
        // Keywords come from comma-separated text, so " java, ,kotlin " becomes [java, kotlin]; a
        // salary such as "30k" or an empty field becomes null.
        val agent = SearchAgent(
            name = name.value,
            keywords = keywords.value.split(",").map { it.trim() }.filter { it.isNotEmpty() },
            minSalary = minSalary.value.toIntOrNull(),
            jobType = selectedJobType.value,
            contractType = selectedContractType.value,
            requiredSkills = reqSkills.value,
            requiredLanguages = reqLangs.value
        )
        api.createSearchAgent(agent)
        // Reached only if the request did not throw, so a failed attempt keeps the user's input.
        showCreate.value = false
        name.value = ""
        keywords.value = ""
        minSalary.value = ""
        selectedJobType.value = null
        selectedContractType.value = null
        reqSkills.value = emptyList()
        reqLangs.value = emptyList()
        loadAgents(scope, api, isLoading, agents)
    } catch (e: Exception) {
        // A 403 from the server means the agent limit has been reached
        if (e.message?.contains("403") == true) {
            errorMessage.value = "Has alcanzado el límite de agentes. ¡Hazte Premium para tener más!"
        } else {
            errorMessage.value = "Error al crear el agente."
        }
    }
}
