package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.GithubStats
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobCompatibility
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Row content for the feed list; each callback is remembered per item so recomposition reuses it
 * until its inputs change.
 */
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
    private val showWorkSampleDialogState: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val matchedItemState: MutableState<Job?>,
    private val itemsState: MutableState<List<Job>>,
    private val showPremiumInviteForFeatureState: MutableState<String?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Change-tracking bits for the item scope and the index
        var `$dirty`: Int = `$changed`
        // Bits 6 clear means the caller gave no stability info for the scope, so ask the composer
        // whether it changed.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        }
        // Same check for the index, using bits 48.
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // Skips only when neither scope nor index is marked changed (146 pattern) and skipping is
        // allowed.
        if (!`$composer`.shouldExecute((`$dirty` and 147) != 146, `$dirty` and 1)) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is outside items, so items must match the list the lazy list was
            // given.
            val `item` = items.get(index)
            `$composer`.startReplaceGroup(-618926731)
            sourceInformation(
                `$composer`,
                "CN(item)*517@27199L2233,554@29467L782,511@26827L198,516@27135L29,507@26584L3687:FeedScreen.kt#4maes6"
            )

            val currentResource = feedScreenResource(resourceState)
            // A null resource counts as not a recruiter.
            val isRecruiter = currentResource?.role == UserRole.RECRUITER
            val compatibility = feedScreenCompatibilityMap(jobCompatibilityMapState)[`item`.id]
            val stats = feedScreenGithubStatsMap(githubStatsMapState)[`item`.id]

            sourceInformationMarkerStart(
                `$composer`,
                534242176,
                "CC(remember):FeedScreen.kt#9igjgp"
            )
            // The contact callback is rebuilt when item, scope, api or onGoPremium change; other
            // captured states are not checked because they are the same MutableState objects.
            val `invalid$iv` =
                `$composer`.changedInstance(`item`) or `$composer`.changedInstance(scope) or
                        `$composer`.changedInstance(api) or `$composer`.changed(onGoPremium)
            var `it$iv`: Any? = `$composer`.rememberedValue()
            // Empty means nothing was remembered yet, so the first composition always builds the
            // callback.
            if (`invalid$iv` || `it$iv` === Composer.Companion.Empty) {
                `it$iv` = FeedScreenLambda5_7_1_3_1_1(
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
                `$composer`.updateRememberedValue(`it$iv`)
            }
            val onContactClick = `it$iv` as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(
                `$composer`,
                534313301,
                "CC(remember):FeedScreen.kt#9igjgp"
            )
            val `invalid$iv1` =
                `$composer`.changedInstance(scope) or `$composer`.changedInstance(api) or
                        `$composer`.changed(currentResourceId) or
                        `$composer`.changedInstance(`item`)
            var `it$iv2`: Any? = `$composer`.rememberedValue()
            if (`invalid$iv1` || `it$iv2` === Composer.Companion.Empty) {
                // currentResourceId is a key here because the request captures it directly.
                `it$iv2` = {
                    scope.launch {
                        try {
                            api.swipe(
                                SwipeRequest(
                                    candidateId = if (feedScreenResource(resourceState)?.role == UserRole.RECRUITER) null else currentResourceId,
                                    jobId = if (feedScreenResource(resourceState)?.role == UserRole.RECRUITER) `item`.id else null,
                                    jobExternalId = if (feedScreenResource(resourceState)?.role != UserRole.RECRUITER) `item`.id else null,
                                    type = "PASS"
                                )
                            )
                            // The item is removed only after swipe returns; a failed call leaves
                            // it in the list.
                            setFeedScreenItems(
                                itemsState,
                                feedScreenItems(itemsState).filter {
                                    it.id != `item`.id
                                })
                        } catch (e: Exception) {
                        }
                    }
                    Unit
                }
                `$composer`.updateRememberedValue(`it$iv2`)
            }
            val onSwipe = `it$iv2` as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(
                `$composer`,
                534228237,
                "CC(remember):FeedScreen.kt#9igjgp"
            )
            // isPremium is a key because the lambda branches on its captured value.
            val `invalid$iv2` =
                `$composer`.changed(isPremium) or `$composer`.changedInstance(scope) or
                        `$composer`.changedInstance(api) or `$composer`.changedInstance(`item`)
            var `it$iv3`: Any? = `$composer`.rememberedValue()
            if (`invalid$iv2` || `it$iv3` === Composer.Companion.Empty) {
                `it$iv3` = {
                    if (isPremium) {
                        fetchCompatibility(
                            isPremium,
                            scope,
                            jobCompatibilityMapState,
                            api,
                            `item`.id
                        )
                    } else {
                        // Non-premium users get an invite for the AI compatibility feature instead
                        // of a fetch.
                        showPremiumInvite(
                            showPremiumInviteForFeatureState,
                            "Análisis de Compatibilidad con IA"
                        )
                    }
                } as Function0<Unit>
                `$composer`.updateRememberedValue(`it$iv3`)
            }
            val onAnalyzeCompatibility = `it$iv3` as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(
                `$composer`,
                534237924,
                "CC(remember):FeedScreen.kt#9igjgp"
            )
            val `invalid$iv3` =
                `$composer`.changedInstance(scope) or `$composer`.changedInstance(api) or
                        `$composer`.changedInstance(`item`)
            var `it$iv4`: Any? = `$composer`.rememberedValue()
            if (`invalid$iv3` || `it$iv4` === Composer.Companion.Empty) {
                `it$iv4` = {
                    fetchGithubStats(
                        scope,
                        githubStatsMapState,
                        api,
                        `item`.id
                    )
                } as Function0<Unit>
                `$composer`.updateRememberedValue(`it$iv4`)
            }
            val onFetchGithubStats = `it$iv4` as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)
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
                onFetchGithubStats = onFetchGithubStats,
                `$composer`,
                0,
                16
            )
            // Closes the replace group started before the remembered callbacks; it must pair with
            // startReplaceGroup.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
