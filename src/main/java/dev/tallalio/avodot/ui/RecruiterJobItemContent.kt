package dev.tallalio.avodot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
import kotlinx.coroutines.launch

/**
 * Holds the shared form state so that editing this job fills the same fields the create-job form
 * reads.
 */
private class RecruiterJobItemContent(
    private val job: Job,
    private val scope: CoroutineScope,
    private val api: AvodotApi,
    private val editingJobId: MutableState<String?>,
    private val newJobTitle: MutableState<String>,
    private val newJobCompany: MutableState<String>,
    private val newJobDesc: MutableState<String>,
    private val newJobLoc: MutableState<String>,
    private val newJobType: MutableState<JobType>,
    private val newJobContractType: MutableState<ContractType>,
    private val newJobGithubUrl: MutableState<String>,
    private val newJobMinSal: MutableState<String>,
    private val newJobMaxSal: MutableState<String>,
    private val newJobSalaryType: MutableState<SalaryType>,
    private val newJobStatus: MutableState<JobStatus>,
    private val newJobRequirements: MutableState<List<JobRequirement>>,
    private val newJobLanguages: MutableState<List<Language>>,
    private val newJobDeployFreq: MutableState<String>,
    private val newJobTestCoverage: MutableState<String>,
    private val newJobMethodology: MutableState<String>,
    private val newJobMainTools: MutableState<List<String>>,
    private val showCreateJob: MutableState<Boolean>,
    private val isFetchingCandidate: MutableState<Boolean>,
    private val selectedCandidateProfile: MutableState<Resource?>,
) {
    @Composable
    internal fun Content() {
        // Keyed on job only, so a new job gets a fresh callback while recompositions of the same
        // job reuse it.
        val onEdit = remember(job) { { jobEditAction(job, editingJobId, newJobTitle, newJobCompany, newJobDesc, newJobLoc, newJobType, newJobContractType, newJobGithubUrl, newJobMinSal, newJobMaxSal, newJobSalaryType, newJobStatus, newJobRequirements, newJobLanguages, newJobDeployFreq, newJobTestCoverage, newJobMethodology, newJobMainTools, showCreateJob) } }

        // Rebuilt only when scope or api change; the state holders are read at call time, so their
        // latest values are used.
        val onFetch = remember<(String) -> Unit>(scope, api) {
            { candidateId: String ->
                scope.launch {
                    // Set before the request so the loading state shows for the whole lookup.
                    isFetchingCandidate.value = true
                    try {
                        val profile = api.getResource(candidateId)
                        // Assigned only on success, so a failed lookup keeps the profile shown
                        // before it.
                        selectedCandidateProfile.value = profile
                    } catch (e: Exception) {
                        // A failed lookup leaves the current profile unchanged
                    } finally {
                        // Runs on success, on failure and on cancellation, so the loading flag
                        // never stays set.
                        isFetchingCandidate.value = false
                    }
                }
            }
        }

        RecruiterJobItem(
            job = job,
            onEdit = onEdit,
            onFetchResource = onFetch
        )
    }
}
