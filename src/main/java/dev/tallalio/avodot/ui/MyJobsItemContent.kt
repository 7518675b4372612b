/*
 * Turns one index of a job list into a rendered row by handing that job, together with a coroutine
 * scope, the API client and a set of shared MutableState holders, to RecruiterJobItemContent. The
 * class only stores these values; each call to invoke reads one job and delegates all drawing to
 * the row content. Because every row gets the same state holders, a value one row writes is what
 * every other row reads.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.SalaryType
import kotlinx.coroutines.CoroutineScope

/**
 * Item content for a lazy list of jobs: each row is built from the shared editing, creation and
 * candidate states passed in here.
 */
class MyJobsItemContent(
    private val items: List<Job>,
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val editingJobIdDelegate: MutableState<String?>,
    private val newJobTitleDelegate: MutableState<String>,
    private val newJobCompanyDelegate: MutableState<String>,
    private val newJobDescDelegate: MutableState<String>,
    private val newJobLocDelegate: MutableState<String>,
    private val newJobTypeDelegate: MutableState<JobType>,
    private val newJobContractTypeDelegate: MutableState<ContractType>,
    private val newJobGithubUrlDelegate: MutableState<String>,
    private val newJobMinSalDelegate: MutableState<String>,
    private val newJobMaxSalDelegate: MutableState<String>,
    private val newJobSalaryTypeDelegate: MutableState<SalaryType>,
    private val newJobStatusDelegate: MutableState<JobStatus>,
    private val newJobRequirementsDelegate: MutableState<List<JobRequirement>>,
    private val newJobLanguagesDelegate: MutableState<List<Language>>,
    private val newJobDeployFreqDelegate: MutableState<String>,
    private val newJobTestCoverageDelegate: MutableState<String>,
    private val newJobMethodologyDelegate: MutableState<String>,
    private val newJobMainToolsDelegate: MutableState<List<String>>,
    private val showCreateJobDelegate: MutableState<Boolean>,
    private val isFetchingCandidateDelegate: MutableState<Boolean>,
    private val selectedCandidateProfileDelegate: MutableState<Resource?>
) {
    /**
     * Composable entry point called once per list item; it draws nothing itself and renders only
     * through the delegated row content.
     */
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie in 0 until items.size, or the list lookup throws; for a list of three
        // jobs, index 2 picks the third one.
        val job = items[index]
        // Arguments are passed by position, so their order must match the RecruiterJobItemContent
        // constructor; a fresh row object is built on each recomposition of this item.
        RecruiterJobItemContent(job, scope, api, editingJobIdDelegate, newJobTitleDelegate, newJobCompanyDelegate, newJobDescDelegate, newJobLocDelegate, newJobTypeDelegate, newJobContractTypeDelegate, newJobGithubUrlDelegate, newJobMinSalDelegate, newJobMaxSalDelegate, newJobSalaryTypeDelegate, newJobStatusDelegate, newJobRequirementsDelegate, newJobLanguagesDelegate, newJobDeployFreqDelegate, newJobTestCoverageDelegate, newJobMethodologyDelegate, newJobMainToolsDelegate, showCreateJobDelegate, isFetchingCandidateDelegate, selectedCandidateProfileDelegate).Content()
    }
}
