/*
 * Shows one recruiter job as a card and connects its two actions to shared state.
 * RecruiterJobItemContent.Content builds the callbacks. The edit callback passes the job to
 * jobEditAction, which copies it into the form states through FillJobForm. The fetch callback
 * starts a coroutine that loads an applicant's profile into selectedCandidateProfile while
 * isFetchingCandidate is raised. RecruiterJobItem only draws the card and forwards taps; it holds
 * no state of its own.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
 * Holds one job together with MutableState holders for the job form and the profile viewer. It
 * does not create these holders; it only writes to them, so other code reading the same holders
 * sees each change.
 */
internal class RecruiterJobItemContent(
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
        // The lambda is rebuilt only when job changes. Tapping the card calls jobEditAction, which
        // fills every form state from this job and sets showCreateJob through its setter.
        val onEdit = remember(job) { { jobEditAction(job, editingJobId, newJobTitle, newJobCompany, newJobDesc, newJobLoc, newJobType, newJobContractType, newJobGithubUrl, newJobMinSal, newJobMaxSal, newJobSalaryType, newJobStatus, newJobRequirements, newJobLanguages, newJobDeployFreq, newJobTestCoverage, newJobMethodology, newJobMainTools, showCreateJob) } }

        // Keyed on scope and api only, it captures the flag and profile holders from this
        // instance. Each tap starts its own coroutine, so if two lookups overlap, whichever
        // finishes last sets selectedCandidateProfile.
        val onFetch = remember<(String) -> Unit>(scope, api) {
            { candidateId: String ->
                scope.launch {
                    // Raised before the request and cleared in finally. The flag returns to false
                    // whether the lookup succeeds, throws, or the coroutine is cancelled.
                    isFetchingCandidate.value = true
                    try {
                        val profile = api.getResource(candidateId)
                        // Reached only when getResource returns, so a thrown error never replaces
                        // the profile already shown.
                        selectedCandidateProfile.value = profile
                    } catch (e: Exception) {
                        // A failed lookup leaves the current profile unchanged
                    } finally {
                        isFetchingCandidate.value = false
                    }
                }
            }
        }

        // onFetch receives an applicant id from a row's button; onEdit is bound to the whole card.
        RecruiterJobItem(
            job = job,
            onEdit = onEdit,
            onFetchResource = onFetch
        )
    }
}

/**
 * Opens the job in the form: FillJobForm writes each field into the shared form state.
 */
private fun jobEditAction(
    job: Job,
    editingJobId: MutableState<String?>,
    newJobTitle: MutableState<String>,
    newJobCompany: MutableState<String>,
    newJobDesc: MutableState<String>,
    newJobLoc: MutableState<String>,
    newJobType: MutableState<JobType>,
    newJobContractType: MutableState<ContractType>,
    newJobGithubUrl: MutableState<String>,
    newJobMinSal: MutableState<String>,
    newJobMaxSal: MutableState<String>,
    newJobSalaryType: MutableState<SalaryType>,
    newJobStatus: MutableState<JobStatus>,
    newJobRequirements: MutableState<List<JobRequirement>>,
    newJobLanguages: MutableState<List<Language>>,
    newJobDeployFreq: MutableState<String>,
    newJobTestCoverage: MutableState<String>,
    newJobMethodology: MutableState<String>,
    newJobMainTools: MutableState<List<String>>,
    showCreateJob: MutableState<Boolean>,
) {
    // Each setter assigns one MutableState and does nothing else, so any composable that reads
    // those states sees the job's values on its next recomposition. Named arguments make the order
    // of the setters irrelevant.
    FillJobForm(
        job = job,
        onEditingIdChange = { editingJobId.value = it },
        onTitleChange = { newJobTitle.value = it },
        onCompanyChange = { newJobCompany.value = it },
        onDescChange = { newJobDesc.value = it },
        onLocChange = { newJobLoc.value = it },
        onTypeChange = { newJobType.value = it },
        onContractChange = { newJobContractType.value = it },
        onStatusChange = { newJobStatus.value = it },
        onMinSalChange = { newJobMinSal.value = it },
        onMaxSalChange = { newJobMaxSal.value = it },
        onSalaryTypeChange = { newJobSalaryType.value = it },
        onRequirementsChange = { newJobRequirements.value = it },
        onLanguagesChange = { newJobLanguages.value = it },
        onDeployChange = { newJobDeployFreq.value = it },
        onTestCovChange = { newJobTestCoverage.value = it },
        onMethodologyChange = { newJobMethodology.value = it },
        onToolsChange = { newJobMainTools.value = it },
        onGithubUrlChange = { newJobGithubUrl.value = it },
        onShowCreateChange = { showCreateJob.value = it }
    ).fillForm()
}

/**
 * One job of the recruiter: tapping the card opens it for editing, and each applicant row opens
 * that applicant's profile.
 */
@Composable
private fun RecruiterJobItem(job: Job, onEdit: () -> Unit, onFetchResource: (String) -> Unit) {
    // The whole card is clickable and opens the editor. A tap on a Ver perfil button is handled by
    // that button, not the card.
    ElevatedCard(
        modifier  = Modifier.fillMaxWidth(),
        shape     = RoundedCornerShape(16.dp),
        colors    = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        onClick = onEdit
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                verticalAlignment     = Alignment.CenterVertically,
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween
            ) {
                // weight(1f) gives the title whatever width the chip leaves free, so a long title
                // wraps instead of pushing the chip out of the row.
                Text(job.title, fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.weight(1f))
                // The chip's onClick does nothing. Only JobStatus.ACTIVE reads Activa; every other
                // status reads Cerrada.
                SuggestionChip(onClick = {}, label = { Text(if (job.status == JobStatus.ACTIVE) "Activa" else "Cerrada", fontSize = 12.sp) })
            }
            Text(job.company, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            // Adds one row per applicant, in list order; an empty applicants list leaves just the
            // title and company.
            job.applicants.forEach { applicant ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(applicant.name, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    // Passes this applicant's id to onFetchResource, which is Content's onFetch,
                    // to load that applicant's profile.
                    TextButton(onClick = { onFetchResource(applicant.id) }) { Text("Ver perfil") }
                }
            }
        }
    }
}
