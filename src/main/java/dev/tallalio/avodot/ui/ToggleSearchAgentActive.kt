package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.PartialSearchAgent
import dev.tallalio.avodot.api.SearchAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleSearchAgentActive(
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val agent: SearchAgent,
    private val isLoading: MutableState<Boolean>,
    private val agents: MutableState<List<SearchAgent>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // Sends only the flipped flag; without a server id this throws and is caught below.
                api.updateSearchAgent(agent.id!!, PartialSearchAgent(isActive = !agent.isActive))
                // The list is reloaded from the server rather than patched locally.
                loadAgents(scope, api, isLoading, agents)
            } catch (e: Exception) {
                // A failed request is logged and the list is left as it is.
                if (e is CancellationException) throw e
                println("SEARCH_AGENT_TOGGLE_ERROR: ${e.message}")
            }
        }
    }
}
