package dev.tallalio.avodot.ui

import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.LanguageLevel
import dev.tallalio.avodot.api.SalaryType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only writes the selected value; a recomposition follows from the state change, not from this
 * function.
 */
private fun onJobStatusSelected(status: JobStatus, onStatusSelected: MutableState<JobStatus>) {
    onStatusSelected.value = status
}

private fun onJobTypeSelected(type: JobType, onJobTypeSelected: MutableState<JobType>) {
    onJobTypeSelected.value = type
}

private fun onContractTypeSelected(type: ContractType, onContractTypeSelected: MutableState<ContractType>) {
    onContractTypeSelected.value = type
}

private fun onSalaryTypeSelected(type: SalaryType, onSalaryTypeSelected: MutableState<SalaryType>) {
    onSalaryTypeSelected.value = type
}

private fun onPublishClicked(
    hasLocation: Boolean,
    scope: CoroutineScope,
    onOpenLocation: () -> Unit,
    api: AvodotApi,
    title: MutableState<String>,
    description: MutableState<String>,
    location: MutableState<String>,
    area: MutableState<String>
) {
    // Without a location the job is not submitted; the location picker opens and the user has to
    // press again.
    if (hasLocation) {
        scope.launch {
            submitJob(api, title, description, location, area)
        }
    } else onOpenLocation()
}

/**
 * Assigns a new list instead of changing the old one, so readers of the previous list keep their
 * copy.
 */
private fun onRequirementRemoved(name: JobRequirement, requirementText: MutableState<List<JobRequirement>>) {
    // Removes only the first element equal to the given one; if it is not in the list, the list
    // stays as it was. A new list is assigned so Compose sees the change.
    requirementText.value = requirementText.value - name
}

private fun readFirstText(value: MutableState<String>): String = value.value

private fun readSecondText(value: MutableState<String>): String = value.value

private fun readFlag(value: MutableState<Boolean>): Boolean = value.value

private fun writeFlag(value: MutableState<Boolean>, next: Boolean) { value.value = next }

private fun onLanguageRemoved(language: Language, languageText: MutableState<List<Language>>) {
    // Same as requirement removal: the first equal entry is dropped and a new list is assigned.
    languageText.value = languageText.value - language
}

private fun readLanguageName(value: MutableState<String>): String = value.value

private fun readLanguageLevel(value: MutableState<LanguageLevel>): LanguageLevel = value.value

private fun onLanguageLevelSelected(level: LanguageLevel, onSelected: MutableState<LanguageLevel>) {
    onSelected.value = level
}

@Composable
private fun publishButton(
    scope: CoroutineScope,
    api: AvodotApi,
    onOpenLocation: () -> Unit,
    title: MutableState<String>,
    description: MutableState<String>,
    location: MutableState<String>,
    area: MutableState<String>,
    grossMinimumSalary: MutableState<String>,
    grossMaximumSalary: MutableState<String>,
    responsibilities: MutableState<String>,
    requirements: MutableState<List<JobRequirement>>,
    snackbarHostState: SnackbarHostState,
    stipend: MutableState<String>,
    gig: MutableState<String>,
    startDate: MutableState<String>,
    endDate: MutableState<String>,
    modality: MutableState<String>,
    salaryType: MutableState<String>,
    contractType: MutableState<String>,
    jobType: MutableState<String>,
    hours: MutableState<String>,
    publishResult: MutableState<String?>,
    latitude: MutableState<String>,
    longitude: MutableState<String>,
    languages: MutableState<List<Language>>,
) {
    // A blank or non-numeric entry becomes 0, which keeps the button disabled; "1500" becomes
    // 1500, "15k" becomes 0.
    val minimumGrossSalary = grossMinimumSalary.value.toIntOrNull() ?: 0
    val maximumGrossSalary = grossMaximumSalary.value.toIntOrNull() ?: 0
    // Publishing needs every text field non-blank, at least one requirement and both salaries
    // above zero. The minimum is never compared with the maximum, so 5000 and 3000 still pass.
    val canPublish = title.value.isNotBlank() && description.value.isNotBlank() && location.value.isNotBlank() && area.value.isNotBlank() && requirements.value.isNotEmpty() && minimumGrossSalary > 0 && maximumGrossSalary > 0

    Button(
        onClick = {
            launchPublish(scope, api, snackbarHostState, onOpenLocation, publishResult, title, description, location, area, responsibilities, stipend, gig, grossMinimumSalary, grossMaximumSalary, startDate, requirements, endDate, modality, salaryType, contractType, jobType, hours, latitude, longitude, languages)
        },
        enabled = canPublish,
    ) { Text(if (publishResult.value == null) "Publicar" else "Guardar") }
}

private fun launchPublish(
    scope: CoroutineScope,
    api: AvodotApi,
    snackbarHostState: SnackbarHostState,
    onOpenLocation: () -> Unit,
    publishResult: MutableState<String?>,
    title: MutableState<String>,
    description: MutableState<String>,
    location: MutableState<String>,
    area: MutableState<String>,
    responsibilities: MutableState<String>,
    stipend: MutableState<String>,
    gig: MutableState<String>,
    grossMinimumSalary: MutableState<String>,
    grossMaximumSalary: MutableState<String>,
    startDate: MutableState<String>,
    requirements: MutableState<List<JobRequirement>>,
    endDate: MutableState<String>,
    modality: MutableState<String>,
    salaryType: MutableState<String>,
    contractType: MutableState<String>,
    jobType: MutableState<String>,
    hours: MutableState<String>,
    latitude: MutableState<String>,
    longitude: MutableState<String>,
    languages: MutableState<List<Language>>,
) {
    // The click handler returns at once; runPublish runs inside this coroutine and gets the same
    // scope for any later work.
    scope.launch {
        runPublish(
            api, snackbarHostState, onOpenLocation, publishResult, title, description, location, area,
            responsibilities, stipend, gig, grossMinimumSalary, grossMaximumSalary, startDate, requirements,
            endDate, modality, salaryType, contractType, jobType, hours, scope, latitude, longitude, languages
        )
    }
}

/**
 * All three input writers replace the whole value and do no trimming or checks.
 */
private fun writeFirstInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeSecondInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeThirdInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeLanguageInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeLanguageLevelInput(value: MutableState<LanguageLevel>, next: LanguageLevel) { value.value = next }
