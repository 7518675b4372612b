package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.SearchAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteSearchAgentAction(
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val agent: SearchAgent,
    private val isLoading: MutableState<Boolean>,
    private val agents: MutableState<List<SearchAgent>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // Requires a saved agent: a null id throws and is caught below.
                api.deleteSearchAgent(agent.id!!)
                // Reloads the list so the deleted agent disappears from the view.
                loadAgents(scope, api, isLoading, agents)
            } catch (e: Exception) {
                // A failed request is logged and the list is left as it is.
                if (e is CancellationException) throw e
                println("SEARCH_AGENT_DELETE_ERROR: ${e.message}")
            }
        }
    }
}
