package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.LanguageLevel
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.SalaryType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These helpers only read or write a MutableState's value, so Compose recomposes readers of that
 * state on every write.
 */
private fun readMyJobs(state: MutableState<List<Job>>) = state.value
private fun readIsLoading(state: MutableState<Boolean>) = state.value
private fun writeIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readShowForm(state: MutableState<Boolean>) = state.value
fun writeShowForm(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readStatusFilter(state: MutableState<JobStatus>) = state.value
private fun readShowFilter(state: MutableState<Boolean>) = state.value
fun writeShowFilter(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readShowDelete(state: MutableState<Boolean>) = state.value
private fun writeShowDelete(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readResource(state: MutableState<Resource>) = state.value
private fun readShowPicker(state: MutableState<Boolean>) = state.value
fun writePicker(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readTitle(state: MutableState<String>) = state.value

fun readDescription(state: MutableState<String>) = state.value

fun readLocation(state: MutableState<String>) = state.value

fun readCompany(state: MutableState<String>) = state.value

fun readSalaryText(state: MutableState<String>) = state.value

fun readJobType(state: MutableState<JobType>) = state.value

fun readContractType(state: MutableState<ContractType>) = state.value

fun readCurrency(state: MutableState<String>) = state.value

fun readSalaryMin(state: MutableState<String>) = state.value

fun readSalaryMax(state: MutableState<String>) = state.value

fun readSalaryType(state: MutableState<SalaryType>) = state.value

fun readJobStatus(state: MutableState<JobStatus>) = state.value

fun readRequirements(state: MutableState<List<JobRequirement>>) = state.value

fun readLanguages(state: MutableState<List<Language>>) = state.value

fun readExperience(state: MutableState<String>) = state.value

fun readEducation(state: MutableState<String>) = state.value

fun readBenefits(state: MutableState<String>) = state.value

fun readTags(state: MutableState<List<String>>) = state.value
private fun readContactEmail(state: MutableState<String>) = state.value
private fun readContactPhone(state: MutableState<String>) = state.value
private fun readWebsite(state: MutableState<String>) = state.value
private fun readIsPublished(state: MutableState<Boolean>) = state.value
private fun writeIsPublished(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readApplyUrl(state: MutableState<String>) = state.value
private fun readLanguageLevel(state: MutableState<LanguageLevel>) = state.value

private fun onJobPicked(
    scope: CoroutineScope,
    api: AvodotApi,
    snackbarHostState: SnackbarHostState,
    pickedUri: MutableState<PlatformUri?>,
    data: ByteArray,
    mime: String
) {
    // The body runs in a coroutine on the caller's scope, so this returns before the upload
    // finishes and the work stops if that scope is cancelled.
    scope.launch {
        jobPickerBody(api, data, mime, snackbarHostState, pickedUri)
    }
}

/**
 * Returns at once; loading happens in a coroutine on the given scope, and overlapping calls each
 * set and clear the same flag, so the first to finish clears it while another may still run.
 */
fun loadJobs(scope: CoroutineScope, api: AvodotApi, isLoading: MutableState<Boolean>, myJobs: MutableState<List<Job>>) {
    scope.launch {
        try {
            // Set inside the try so that the finally below clears the flag, whichever way the call
            // ends.
            writeIsLoading(isLoading, true)
            val response = api.getMyJobs()
            // Reached only after getMyJobs returns, so myJobs is never replaced on a failed
            // request.
            setMyJobs(myJobs, response)
        } catch (e: Exception) {
            println("ERROR_LOADING_MY_JOBS: ${e.message}")
        } finally {
            // Runs on success and on any caught or rethrown failure, so the loading flag never
            // stays true after this call ends, even if the coroutine is cancelled.
            writeIsLoading(isLoading, false)
        }
    }
}
