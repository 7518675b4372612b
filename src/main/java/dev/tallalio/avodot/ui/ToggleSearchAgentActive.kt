package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.PartialSearchAgent
import dev.tallalio.avodot.api.SearchAgent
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
            // Sends only the flipped flag; the agent must already have a server id or this throws.
            api.updateSearchAgent(agent.id!!, PartialSearchAgent(isActive = !agent.isActive))
            // The list is reloaded from the server rather than patched locally.
            loadAgents(scope, api, isLoading, agents)
        }
    }
}
