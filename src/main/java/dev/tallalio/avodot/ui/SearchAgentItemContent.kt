/*
 * Renders one row of a lazy list of search agents. It casts the item at the given index to a
 * SearchAgent and builds two remembered actions, one toggling the agent and one deleting it. Both
 * actions share the list's loading flag and agents state.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.SearchAgent
import kotlinx.coroutines.CoroutineScope

// Row content for a single search agent in the search agents dialog list.
class SearchAgentItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val agentsDelegate: MutableState<List<SearchAgent>>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a SearchAgent.
        val agent = items[index] as SearchAgent
        // The keys are scope, api and agent, so a changed agent gets a fresh action. The two state
        // holders are not keys.
        val onSelect = remember(scope, api, agent) { ToggleSearchAgentActive(scope, api, agent, isLoadingDelegate, agentsDelegate) }
        val onView = remember(scope, api, agent) { DeleteSearchAgentAction(scope, api, agent, isLoadingDelegate, agentsDelegate) }
        // The select callback toggles the agent's active state, and the view callback deletes it.
        SearchAgentItem(agent, onSelect, onView)
    }
}
