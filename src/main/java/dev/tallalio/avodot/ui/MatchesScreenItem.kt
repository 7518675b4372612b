/*
 * Adds one lazy-list row per job, drawn by MatchItem, with a chat action only when another user
 * exists.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job

internal class MatchesScreenItem(
    private val items: List<Job>,
    private val api: AvodotApi,
    private val onChat: (userId: String, userName: String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keying on both id and otherUserId keeps rows apart when the same job id appears with
        // different users.
        scope.items(items = items, key = { "${it.id}/${it.otherUserId}" }) { job ->
            // Chat is only offered when the match has another user to talk to
            val chatAction = if (!job.otherUserId.isNullOrBlank()) {
                // The remembered lambda is rebuilt only when onChat or the job changes.
                remember(onChat, job) {
                    {
                        // The non-null assertion relies on the blank check above, and a null name
                        // is passed as empty text.
                        onChat(job.otherUserId!!, job.otherUserName ?: "")
                    }
                }
            } else {
                null
            }
            MatchItem(job, api, chatAction)
        }
    }
}
