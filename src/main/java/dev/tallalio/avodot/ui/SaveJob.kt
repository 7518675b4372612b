/*
 * Builds a Job from the form's raw text and lists, then creates or updates it through the API. On
 * success the job list reloads and the form closes. A failure whose message contains 403 closes
 * the form and shows a snackbar with an upgrade action, while any other failure leaves the form
 * open.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.SalaryType

internal suspend fun saveJob(
    api: AvodotApi,
    editingJobId: String?, newJobTitle: String, newJobCompany: String, newJobDesc: String, newJobLoc: String,
    newJobType: JobType, newJobContractType: ContractType, newJobStatus: JobStatus, newJobMinSal: String, newJobMaxSal: String,
    newJobSalaryType: SalaryType,
    newJobRequirements: List<JobRequirement>, newJobLanguages: List<Language>,
    newJobDeployFreq: String, newJobTestCoverage: String, newJobMethodology: String, newJobMainTools: List<String>, 
    newJobGithubUrl: String, 
    snackbarHostState: SnackbarHostState, onGoPremium: () -> Unit,
    onLoadJobs: () -> Unit, onShowCreateJob: (Boolean) -> Unit
) {
    try {
        val job = Job(
            id = editingJobId ?: "",
            title = newJobTitle, company = newJobCompany, description = newJobDesc, location = newJobLoc,
            type = newJobType, 
            contractType = newJobContractType,
            status = newJobStatus, 
            salaryMin = newJobMinSal.toIntOrNull(), 
            salaryMax = newJobMaxSal.toIntOrNull(),
            salaryType = newJobSalaryType,
            requirements = newJobRequirements, languages = newJobLanguages,
            deployFrequency = newJobDeployFreq.takeIf { it.isNotBlank() },
            testCoverage = newJobTestCoverage.toIntOrNull(),
            methodology = newJobMethodology.takeIf { it.isNotBlank() },
            mainTools = newJobMainTools,
            githubUrl = newJobGithubUrl.takeIf { it.isNotBlank() }
        )
        // A null editing id means a new job for createJob; otherwise updateJob receives that id.
        if (editingJobId == null) api.createJob(job) else api.updateJob(editingJobId, job)
        // Runs only when the API call returned without throwing.
        onLoadJobs()
        onShowCreateJob(false)
    } catch (e: Exception) {
        // A 403 means the job posting limit was reached; other errors are ignored
        if (e.message?.contains("403") == true) {
            onShowCreateJob(false)
            // showSnackbar suspends until the snackbar is dismissed or its action is tapped.
            val result = snackbarHostState.showSnackbar(
                message = "Límite de vacantes alcanzado",
                actionLabel = "ACTUALIZAR"
            )
            // Only tapping the action leads to onGoPremium; a dismissal does nothing more.
            if (result == SnackbarResult.ActionPerformed) {
                onGoPremium()
            }
        }
    }
}
