/*
 * Renders one job row of a lazy feed: it takes the job at the given index, reads the current
 * resource, the compatibility result and the GitHub stats for that job's id, and hands them to
 * FeedItem along with four remembered callbacks. The MutableState holders are shared with the rest
 * of the feed screen. Callbacks write back into them: a pass swipe drops the job from itemsState,
 * and the fetch helpers receive the compatibility and stats maps. Role and resource are read from
 * resourceState each time, so they follow later changes to that state.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.GithubStats
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobCompatibility
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FeedItemContent(
    private val items: List<Job>,
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val onGoPremium: () -> Unit,
    private val currentResourceId: String?,
    private val isPremium: Boolean,
    private val resourceState: MutableState<Resource?>,
    private val jobCompatibilityMapState: MutableState<Map<String, JobCompatibility>>,
    private val githubStatsMapState: MutableState<Map<String, GithubStats>>,
    private val showWorkSampleDialogState: MutableState<Job?>,
    private val snackbarHostState: SnackbarHostState,
    private val matchedItemState: MutableState<Job?>,
    private val itemsState: MutableState<List<Job>>,
    private val showPremiumInviteForFeatureState: MutableState<String?>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must fall inside the items list given to the constructor; List.get throws
        // otherwise.
        val `item` = items.get(index)

        val currentResource = feedScreenResource(resourceState)
        // A null resource counts as not a recruiter.
        val isRecruiter = currentResource?.role == UserRole.RECRUITER
        // Both lookups are by job id and give null until a result for that job is in the map.
        val compatibility = feedScreenCompatibilityMap(jobCompatibilityMapState)[`item`.id]
        val stats = feedScreenGithubStatsMap(githubStatsMapState)[`item`.id]

        // The handler is rebuilt only when one of these keys changes. The state holders are passed
        // in but are not keys.
        val onContactClick = remember(`item`, scope, api, onGoPremium) {
            SwipeClickHandler(
                `item`,
                scope,
                resourceState,
                showWorkSampleDialogState,
                api,
                snackbarHostState,
                onGoPremium,
                matchedItemState,
                itemsState
            )
        }

        // The role is read from resourceState when the swipe runs, not when the lambda is
        // remembered.
        val onSwipe = remember(scope, api, currentResourceId, `item`) {
            {
                scope.launch {
                    try {
                        // For a recruiter the request is from null to resource item.id with no
                        // job. For anyone else it is from currentResourceId to job item.id with no
                        // target resource.
                        api.swipe(
                            SwipeRequest(
                                fromResourceId = if (feedScreenResource(resourceState)?.role == UserRole.RECRUITER) null else currentResourceId,
                                toResourceId = if (feedScreenResource(resourceState)?.role == UserRole.RECRUITER) `item`.id else null,
                                toJobId = if (feedScreenResource(resourceState)?.role != UserRole.RECRUITER) `item`.id else null,
                                type = "PASS"
                            )
                        )
                        // The job leaves the list only after the swipe call returns normally; if
                        // it throws, the job stays shown.
                        setFeedScreenItems(
                            itemsState,
                            feedScreenItems(itemsState).filter {
                                it.id != `item`.id
                            })
                    } catch (e: Exception) {
                    }
                }
                // Makes the lambda return Unit instead of the Job that launch returns.
                Unit
            }
        }

        // isPremium is captured when the lambda is built, so it is a key and the lambda is rebuilt
        // when it changes.
        val onAnalyzeCompatibility = remember(isPremium, scope, api, `item`) {
            {
                if (isPremium) {
                    fetchCompatibility(
                        isPremium,
                        scope,
                        jobCompatibilityMapState,
                        api,
                        `item`.id
                    )
                } else {
                    showPremiumInvite(
                        showPremiumInviteForFeatureState,
                        "Análisis de Compatibilidad con IA"
                    )
                }
            }
        }

        val onFetchGithubStats = remember(scope, api, `item`) {
            {
                fetchGithubStats(
                    scope,
                    githubStatsMapState,
                    api,
                    `item`.id
                )
            }
        }
        // gapMatchedCount is always null from this row.
        FeedItem(
            job = `item`,
            isRecruiter = isRecruiter,
            onContactClick = onContactClick,
            onSwipe = onSwipe,
            gapMatchedCount = null,
            jobCompatibility = compatibility,
            onAnalyzeCompatibility = onAnalyzeCompatibility,
            githubStats = stats,
            onFetchGithubStats = onFetchGithubStats
        )
    }
}
