package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job
import kotlinx.coroutines.CoroutineScope

/**
 * Item content for a lazy list of jobs: each row wraps one job in a ProfileSection whose body is
 * built from the shared editing, creation and candidate states passed in here.
 */
class MyJobsScreenItemsDefault4(
    private val items: List<Job>,
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val editingJobIdDelegate: MutableState<String?>,
    private val newJobTitleDelegate: MutableState<String>,
    private val newJobCompanyDelegate: MutableState<String>,
    private val newJobDescDelegate: MutableState<String>,
    private val newJobLocDelegate: MutableState<String>,
    private val newJobTypeDelegate: MutableState<String>,
    private val newJobContractTypeDelegate: MutableState<String>,
    private val newJobGithubUrlDelegate: MutableState<String>,
    private val newJobMinSalDelegate: MutableState<String>,
    private val newJobMaxSalDelegate: MutableState<String>,
    private val newJobSalaryTypeDelegate: MutableState<String>,
    private val newJobStatusDelegate: MutableState<String>,
    private val newJobRequirementsDelegate: MutableState<String>,
    private val newJobLanguagesDelegate: MutableState<String>,
    private val newJobDeployFreqDelegate: MutableState<String>,
    private val newJobTestCoverageDelegate: MutableState<String>,
    private val newJobMethodologyDelegate: MutableState<String>,
    private val newJobMainToolsDelegate: MutableState<String>,
    private val showCreateJobDelegate: MutableState<Boolean>,
    private val isFetchingCandidateDelegate: MutableState<Boolean>,
    private val selectedCandidateProfileDelegate: MutableState<Profile?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Starts from the caller's change bits; bits are only added for parameters the caller left
        // uncertain.
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // The low two bits of changed describe itemScope; when both are clear the composer is
        // asked, setting 4 if it changed and 2 if not.
        if ((changed and 6) == 0) {
            dirty = dirty or (composer.changed(itemScope)).let { if (it) 4 else 2 }
        }
        // Bits 16 and 32 play the same role for index.
        if ((changed and 48) == 0) {
            dirty = dirty or (composer.changed(index)).let { if (it) 32 else 16 }
        }
        // The body is skipped only when neither parameter changed (the masked value is 146) and
        // the composer permits skipping; otherwise it runs.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Assumes index is within items; an index past the list's end throws.
            val job = items[index]
            // The replace group keeps this row's slot layout stable across recompositions.
            composer.startReplaceGroup(-284080389)
            sourceInformation(composer, "CN(job)*203@8679L2290,203@8652L2317:MyJobsScreen.kt#4maes6")
            ProfileSection(
                title = "",
                actionLabel = null,
                onActionClick = null,
                icon = null,
                content = rememberComposableLambda(2132471208, true, MyJobsScreenJobContent(job, scope, api, editingJobIdDelegate, newJobTitleDelegate, newJobCompanyDelegate, newJobDescDelegate, newJobLocDelegate, newJobTypeDelegate, newJobContractTypeDelegate, newJobGithubUrlDelegate, newJobMinSalDelegate, newJobMaxSalDelegate, newJobSalaryTypeDelegate, newJobStatusDelegate, newJobRequirementsDelegate, newJobLanguagesDelegate, newJobDeployFreqDelegate, newJobTestCoverageDelegate, newJobMethodologyDelegate, newJobMainToolsDelegate, showCreateJobDelegate, isFetchingCandidateDelegate, selectedCandidateProfileDelegate), composer, 54)
                as Function2<Composer, Int, Unit>,
                composer,
                24582,
                14
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output for this row is kept as is.
            composer.skipToGroupEnd()
        }
    }
}
