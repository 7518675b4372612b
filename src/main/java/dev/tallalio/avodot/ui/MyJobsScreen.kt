/*
 * Shows a recruiter the jobs returned by api.getMyJobs, lets them filter that list by status, and
 * opens a full-screen form to create or edit a job, with AI document import and AI description
 * generation offered to premium users. MyJobsScreen owns all state as remembered MutableState
 * objects. It hands the same objects to MyJobsScreenContent, the job rows and JobForm, which read
 * and write them through small accessor functions. On confirm, the screen's delegates feed
 * saveJob, which on success reloads the list through loadJobs. loadJobs also runs once on entry,
 * and its isLoading flag chooses between the first-load spinner, the list spinner and the list.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobParseResponse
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
 * Builds the whole recruiter screen from its parameters. isPremium decides whether the AI buttons
 * act or open the premium dialog. initialParsedJob is applied to the form once per distinct value,
 * and onClearParsedJob is how the caller is told to drop it. The navigation callbacks are passed
 * through unchanged to the candidate dialog and to saveJob.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyJobsScreen(
    api: AvodotApi,
    isPremium: Boolean,
    onNavigateToChat: (otherUserId: String, otherUserName: String) -> Unit,
    onNavigateToPremium: () -> Unit,
    initialParsedJob: JobParseResponse? = null,
    onClearParsedJob: () -> Unit = {}
) {
    // Screen state lives in remember, so it is lost when this composable leaves composition.
    // The pieces of the screen get the MutableState objects; the delegates here read the same state.
    val myJobsState    = remember { mutableStateOf<List<Job>>(emptyList()) }
    // A read-only delegate, so reading myJobs in composition subscribes MyJobsScreen to list
    // changes made by loadJobs through myJobsState.
    val myJobs         by myJobsState
    // Starts true, so the very first frame shows the full-screen spinner before loadJobs has even
    // launched its coroutine.
    val isLoadingState = remember { mutableStateOf(true) }
    // Read only in the Scaffold's when, where together with an empty list it selects the
    // first-load spinner.
    val isLoading      by isLoadingState
    // The same object is JobForm's isParsingJob and is handed to the upload coroutine. While it is
    // true the upload button is disabled and shows a small spinner instead of its icon.
    val isSubmitting   = remember { mutableStateOf(false) }
    // True while the form's save request is in flight, so the button takes one tap at a time.
    var isSaving       by remember { mutableStateOf(false) }
    // JobForm hides the whole upload section and its divider whenever this holds a job.
    val pendingJob     = remember { mutableStateOf<Job?>(null) }
    // Controls whether the job form dialog is composed; closing it drops every state remembered
    // inside the dialog.
    val showCreateJob  = remember { mutableStateOf(false) }
    // Both names refer to one state. The rows receive showCreateJob and the dialog below checks
    // showJobForm, so a write through either opens or closes the same form.
    var showJobForm    by showCreateJob
    // Set to true by the trailing icon of JobForm's location field and back to false by either
    // button of the location dialog.
    val showLocationPickerState = remember { mutableStateOf(false) }
    var showLocationPicker by showLocationPickerState
    // When non-null, CandidateProfileDialog is shown for it. The rows receive this object, and the
    // dialog clears it through selectedResource on dismiss.
    val selectedCandidateProfile = remember { mutableStateOf<Resource?>(null) }
    // Delegate over selectedCandidateProfile. It is read into a local val before the dialog so
    // that the null check can smart cast.
    var selectedResource  by selectedCandidateProfile
    // Handed unchanged to every job row; this composable never reads it.
    val isFetchingCandidate = remember { mutableStateOf(false) }
    // Null shows every job; the status chips of MyJobsScreenContent set it.
    val selectedStatus    = remember { mutableStateOf<JobStatus?>(null) }

    // A plain local delegate that is not shared with the rows. Only JobForm's onPremiumRequired
    // lambda sets it, and the dialog's dismiss clears it.
    var showPremiumDialog by remember { mutableStateOf(false) }

    // Null means the form is creating a new job. Otherwise it holds the id of the job being
    // edited, which saveJob updates.
    val editingJobId     = remember { mutableStateOf<String?>(null) }
    // Read at save time to choose between creating and updating, and in the dialog title and
    // button label. The Add action resets it to null before opening the form.
    var editingJob       by editingJobId




    // Each form field is a MutableState object passed as is to JobForm and to the rows, with a
    // delegate beside it. Whatever a row or the form writes is what saveJob later reads through
    // the delegate.
    val newJobTitle       = remember { mutableStateOf("") }
    var title             by newJobTitle
    val newJobCompany     = remember { mutableStateOf("") }
    var company           by newJobCompany
    val newJobDesc        = remember { mutableStateOf("") }
    var description       by newJobDesc
    val newJobLoc         = remember { mutableStateOf("") }
    var location          by newJobLoc
    // These defaults, REMOTE, FULL_TIME, YEARLY and ACTIVE, are the same values the Add action
    // resets to, so a new form always starts from them.
    val newJobType        = remember { mutableStateOf(JobType.REMOTE) }
    var jobType           by newJobType
    val newJobContractType = remember { mutableStateOf(ContractType.FULL_TIME) }
    var contractType      by newJobContractType
    var currency          by remember { mutableStateOf("") }
    val newJobMinSal      = remember { mutableStateOf("") }
    var minSalary         by newJobMinSal
    val newJobMaxSal      = remember { mutableStateOf("") }
    var maxSalary         by newJobMaxSal
    val newJobSalaryType  = remember { mutableStateOf(SalaryType.YEARLY) }
    var salaryType        by newJobSalaryType
    val newJobStatus      = remember { mutableStateOf(JobStatus.ACTIVE) }
    var status            by newJobStatus
    // Replaced as a whole list on every add or remove, never mutated in place, so each change
    // triggers recomposition of the chips.
    val newJobRequirements = remember { mutableStateOf<List<JobRequirement>>(emptyList()) }
    var requirements      by newJobRequirements
    val newJobLanguages   = remember { mutableStateOf<List<Language>>(emptyList()) }
    var languages         by newJobLanguages
    var benefits          by remember { mutableStateOf<List<String>>(emptyList()) }
    val newJobDeployFreq  = remember { mutableStateOf("") }
    var deployFrequency   by newJobDeployFreq
    val newJobTestCoverage = remember { mutableStateOf("") }
    var testCoverage      by newJobTestCoverage
    val newJobMethodology = remember { mutableStateOf("") }
    var methodology       by newJobMethodology
    val newJobGithubUrl   = remember { mutableStateOf("") }
    var githubUrl         by newJobGithubUrl
    var contactEmail      by remember { mutableStateOf("") }
    var contactPhone      by remember { mutableStateOf("") }
    val newJobMainTools   = remember { mutableStateOf<List<String>>(emptyList()) }
    var mainTools         by newJobMainTools
    var websiteUrl        by remember { mutableStateOf("") }
    var linkedinUrl       by remember { mutableStateOf("") }
    var portfolioUrl      by remember { mutableStateOf("") }
    var showList          by remember { mutableStateOf(true) }
    var searchQuery       by remember { mutableStateOf("") }
    var languageLevel     by remember { mutableStateOf(LanguageLevel.INTERMEDIATE) }

    // Bound to this composition. Coroutines for loading, uploading, generating and saving are
    // cancelled when the screen leaves composition.
    val scope             = rememberCoroutineScope()
    // One host shared by the Scaffold, the parsed-job effect, the upload coroutine and the save
    // callbacks, so their messages queue in one place.
    val snackbarHostState = remember { SnackbarHostState() }

    // A file import only shows a snackbar with the outcome. The form fields are not changed here,
    // so the parsed data has to come back through initialParsedJob. isSubmitting doubles as the
    // import spinner in JobForm.
    val launcher = rememberFilePicker { bytes, mime ->
        onJobPicked(scope, api, snackbarHostState, isSubmitting, bytes, mime ?: "application/octet-stream")
    }

    // Fills the form when a parsed job is handed in from outside. The key is the initialParsedJob
    // value, so the same object does not refill the form twice, and null does nothing.
    // onClearParsedJob is called before the snackbar because showSnackbar suspends until the
    // snackbar is dismissed. This block does not open the form and does not set currency, benefits
    // or the contact fields, so those keep their previous values.
    LaunchedEffect(initialParsedJob) {
        initialParsedJob?.let { parsed ->
            title           = parsed.title
            company         = parsed.company
            description     = parsed.description
            location        = parsed.location
            // Salaries are numbers in the response, so they are turned into text for the fields.
            minSalary       = parsed.salaryMin.toString()
            maxSalary       = parsed.salaryMax.toString()
            salaryType      = parsed.salaryType
            jobType         = parsed.type
            contractType    = parsed.contractType
            // A null deploy frequency becomes an empty string, so the Métrica 1 field never holds
            // null.
            deployFrequency = parsed.deployFrequency ?: ""
            // Replaces any tools already set, as the lines above do for the other fields, rather
            // than merging.
            mainTools       = parsed.mainTools
            // Every parsed skill becomes a mandatory requirement of one year. The response
            // does not carry any experience.
            requirements    = parsed.skills.map { JobRequirement(skill = it, years = 1, mandatory = true) }
            onClearParsedJob()
            snackbarHostState.showSnackbar("✨ Vacante auto-poblada con IA")
        }
    }

    // Binds the top-level loadJobs to this screen's scope, api and states. It is called once on
    // entry and after each successful save.
    fun loadJobs() {
        // Resolves to the top-level four-argument loadJobs, not to this local function, because
        // the argument counts differ.
        loadJobs(scope, api, isLoadingState, myJobsState)
    }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadJobs() }

    // imePadding keeps content above the keyboard. Before opening the form, the Add action in the
    // top bar clears editingJob and resets the form fields and lists to their declared defaults,
    // so a previous edit or import does not carry into a new job.
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            TopAppBar(
                title = { Text("Mis Vacantes", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = {
                        editingJob     = null
                        title          = ""; company = ""; description = ""; location = ""
                        jobType        = JobType.REMOTE; contractType = ContractType.FULL_TIME
                        currency       = ""; minSalary = ""; maxSalary = ""
                        salaryType     = SalaryType.YEARLY; status = JobStatus.ACTIVE
                        requirements   = emptyList(); benefits = emptyList()
                        deployFrequency = ""; contactEmail = ""; contactPhone = ""; mainTools = emptyList()
                        languages      = emptyList(); testCoverage = ""; methodology = ""; githubUrl = ""
                        showJobForm    = true
                    }) { Icon(Icons.Default.Add, "Nueva vacante") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        when {
            // The spinner shows only while nothing has loaded yet. Later reloads show the spinner
            // of MyJobsScreenContent. This branch does not apply the Scaffold padding.
            isLoading && myJobs.isEmpty() ->
                Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary) }

            // Reached once loading has finished with an empty list. This includes a failed
            // getMyJobs, because loadJobs keeps the old list on error and only logs the message.
            myJobs.isEmpty() ->
                Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                    Text("No tienes vacantes publicadas.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }

            else -> MyJobsScreenContent(
                isLoadingState, scope, api, selectedStatus, myJobsState,
                editingJobId, newJobTitle, newJobCompany, newJobDesc, newJobLoc, newJobType, newJobContractType,
                newJobGithubUrl, newJobMinSal, newJobMaxSal, newJobSalaryType, newJobStatus, newJobRequirements,
                newJobLanguages, newJobDeployFreq, newJobTestCoverage, newJobMethodology, newJobMainTools,
                showCreateJob, isFetchingCandidate, selectedCandidateProfile,
                padding
            )
        }
    }

    // Opened by the AI buttons of the form when the recruiter is not premium.
    if (showPremiumDialog) {
        // onDismiss clears showPremiumDialog. onUpgrade only calls onNavigateToPremium and leaves
        // the flag as it is.
        PremiumInvitationDialog(
            feature = "La IA para vacantes",
            onDismiss = { showPremiumDialog = false },
            onUpgrade = onNavigateToPremium
        )
    }

    // Copied into a local val because a delegated var cannot be smart cast. The non-null branch
    // then passes a Resource, not a Resource?.
    val currentResource = selectedResource
    if (currentResource != null) {
        // Dismissing sets selectedResource to null, which removes the dialog on the next
        // recomposition.
        CandidateProfileDialog(
            candidate = currentResource,
            onDismiss = { selectedResource = null },
            onChat    = onNavigateToChat
        )
    }

    // Dismissing by tapping outside or going back only hides the dialog. The field values stay in
    // the screen's state, so reopening through a row keeps them unless that row overwrites them.
    if (showJobForm) {
        // usePlatformDefaultWidth = false together with fillMaxSize lets the long form use nearly
        // the whole screen instead of the platform's narrow dialog width.
        AlertDialog(
            onDismissRequest = { showJobForm = false },
            modifier = Modifier.fillMaxSize().padding(16.dp),
            properties = DialogProperties(usePlatformDefaultWidth = false),
            title = {
                Text(
                    text = if (editingJob == null) "Nueva Vacante" else "Editar Vacante",
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                JobForm(
                    isPremium, launcher, { showPremiumDialog = true }, scope, api,
                    pendingJob, isSubmitting, newJobTitle, newJobDesc, newJobLoc, showLocationPickerState,
                    newJobCompany, newJobStatus, newJobType, newJobContractType, newJobSalaryType,
                    newJobMinSal, newJobMaxSal, newJobGithubUrl, newJobRequirements,
                    newJobDeployFreq, newJobTestCoverage, newJobMethodology, newJobLanguages
                )
            },
            confirmButton = {
                TextButton(enabled = !isSaving, onClick = {
                    if (isSaving) return@TextButton
                    isSaving = true
                    scope.launch {
                        // Built by saveJob from whatever the form holds when the button is pressed.
                        // It creates the job when editingJob is null and updates that id otherwise.
                        saveJob(
                            api, editingJob, title, company, description, location,
                            jobType, contractType, status, minSalary, maxSalary, salaryType,
                            requirements, languages, deployFrequency, testCoverage, methodology, mainTools,
                            githubUrl, snackbarHostState, onNavigateToPremium,
                            onLoadJobs = {
                                // loadJobs starts its own coroutine and is not awaited, so the
                                // form closes and the snackbar appears before the refreshed list
                                // arrives.
                                loadJobs()
                                scope.launch {
                                    // editingJob is read when this coroutine runs, so the message
                                    // reflects whether the form was in create or edit mode.
                                    snackbarHostState.showSnackbar(
                                        if (editingJob == null) "✨ Vacante publicada" else "✅ Vacante actualizada"
                                    )
                                }
                            },
                            onShowCreateJob = { showJobForm = it; isSaving = false }
                        )
                        // Runs after saveJob returns, so the confirm button is enabled again even
                        // on a path where onShowCreateJob was not called.
                        isSaving = false
                    }
                }) {
                    // Follows the same editingJob check as the dialog title, so the title and the
                    // button always agree on create versus edit.
                    Text(if (editingJob == null) "✨ Crear Vacante" else "💾 Guardar Cambios", fontWeight = FontWeight.Bold)
                }
            }
        )
    }

    // A free-text dialog bound to the same location delegate as the form's Ubicación field, so
    // typing here changes that field live. Confirm and dismiss only close the dialog.
    if (showLocationPicker) {
        AlertDialog(
            onDismissRequest = { showLocationPicker = false },
            confirmButton    = { Button(onClick = { showLocationPicker = false }) { Text("Confirmar") } },
            title            = { Text("Seleccionar ubicación") },
            text             = {
                Box(modifier = Modifier.fillMaxWidth().height(400.dp), contentAlignment = Alignment.TopStart) {
                   // Has no label. It fills the fixed 400 dp box above, which gives room for a
                   // multi-line address.
                   OutlinedTextField(
                       modifier = Modifier.fillMaxSize(),
                       value = location,
                       onValueChange = { location = it },
                   )
                }
            }
        )
    }
}

// Scaffold content of the screen: a spinner while loading, otherwise the status
// filter chips followed by the filtered job list or an empty message.
// The form states are handed on unchanged to each job row.
@Composable
fun MyJobsScreenContent(
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    api: AvodotApi,
    selectedStatus: MutableState<JobStatus?>,
    jobs: MutableState<List<Job>>,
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
    isFetchingCandidate: MutableState<Boolean>,
    selectedCandidateProfile: MutableState<Resource?>,
    padding: PaddingValues,
) {
    // This is the same object the screen flips in loadJobs. A reload while jobs are already listed
    // shows this spinner in place of both the chips and the list, and the first load is handled by
    // the screen instead.
    if (isLoading.value) {
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center
        ) {
            // Uses the fixed color also used by the form's purple buttons, not the theme's primary
            // color used by the first-load spinner.
            CircularProgressIndicator(color = Color(0xFF6200EE))
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(bottom = 16.dp)
            ) {
                // One chip per JobStatus entry, in declaration order. The row does not scroll, so
                // every chip must fit the width.
                JobStatus.entries.forEach { status ->
                    FilterChip(
                        selected = selectedStatus.value == status,
                        // Tapping the active chip clears the filter
                        onClick = { selectedStatus.value = if (selectedStatus.value == status) null else status },
                        label = { Text(status.name, fontSize = 12.sp) }
                    )
                }
            }

            // Recomputed on each recomposition from the full list. For example, with three jobs of
            // which two are ACTIVE, choosing ACTIVE leaves two rows, and clearing the filter shows
            // all three again.
            val filteredJobs = jobs.value.filter { job ->
                selectedStatus.value == null || job.status == selectedStatus.value
            }

            // The list has jobs but none match the filter. The chips above stay visible, so the
            // filter can be changed or cleared.
            if (filteredJobs.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No tienes publicaciones que coincidan.", color = Color.Gray)
                }
            } else {
                // weight(1f) gives the list the Column height left below the chip row, so it
                // scrolls inside that space.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Every row gets the same form state objects, not a per-job copy. A write from
                    // one row is seen by all rows and by this screen.
                    items(filteredJobs) { job ->
                        RecruiterJobItemContent(
                            job,
                            scope,
                            api,
                            editingJobId,
                            newJobTitle,
                            newJobCompany,
                            newJobDesc,
                            newJobLoc,
                            newJobType,
                            newJobContractType,
                            newJobGithubUrl,
                            newJobMinSal,
                            newJobMaxSal,
                            newJobSalaryType,
                            newJobStatus,
                            newJobRequirements,
                            newJobLanguages,
                            newJobDeployFreq,
                            newJobTestCoverage,
                            newJobMethodology,
                            newJobMainTools,
                            showCreateJob,
                            isFetchingCandidate,
                            selectedCandidateProfile,
                        ).Content()
                    }

                    // Added as a single trailing item after all job rows, so it scrolls with the
                    // list.
                    item {
                        // The similar-content footer is keyed to the first job in the list.
                        val relatedJob = jobs.value.firstOrNull()
                        // filteredJobs is non-empty in this branch, so the full list is too and
                        // this is non-null here. The first job may still be one that the filter
                        // hides.
                        if (relatedJob != null) {
                            // Prefixes the job id, so a job with id 42 gives sim-42.
                            val similarId = "sim-${relatedJob.id}"
                            SimilarContent(
                                currentContentId = similarId,
                                contentType      = "job",
                                similarItems     = emptyList(),
                                isConnecting     = false,
                                onConnect        = {}
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws every input of the job form over the MutableState objects it receives. Each field reads
 * through a getter and writes through a setter, so edits reach the screen's delegates and saveJob
 * at once. isParsingJob is the screen's isSubmitting, and onPremiumRequired opens the screen's
 * premium dialog. The requirement and language drafts are the only state remembered inside the
 * form itself.
 */
@Composable
private fun JobForm(
    isPremium: Boolean,
    launcher: FilePickerLauncher,
    onPremiumRequired: () -> Unit,
    scope: CoroutineScope,
    api: AvodotApi,
    pendingJob: MutableState<Job?>,
    isParsingJob: MutableState<Boolean>,
    newJobTitle: MutableState<String>,
    newJobDesc: MutableState<String>,
    newJobLoc: MutableState<String>,
    showLocationPicker: MutableState<Boolean>,
    newJobCompany: MutableState<String>,
    newJobStatus: MutableState<JobStatus>,
    newJobType: MutableState<JobType>,
    newJobContractType: MutableState<ContractType>,
    newJobSalaryType: MutableState<SalaryType>,
    newJobMinSal: MutableState<String>,
    newJobMaxSal: MutableState<String>,
    newJobGithubUrl: MutableState<String>,
    newJobRequirements: MutableState<List<JobRequirement>>,
    newJobDeployFreq: MutableState<String>,
    newJobTestCoverage: MutableState<String>,
    newJobMethodology: MutableState<String>,
    newJobLanguages: MutableState<List<Language>>
) {
    // verticalScroll is needed because the form is taller than the dialog. imePadding keeps the
    // focused field above the keyboard.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).imePadding(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // The upload section, which is the button and its divider, exists only while pendingJob is
        // null.
        if (uploadedDoc(pendingJob) == null) {
            // When isPremium is true the file picker opens; otherwise onPremiumRequired runs. This keeps
            // both outcomes on one button.
            Button(
                onClick = { if (isPremium) launcher.launch() else onPremiumRequired() },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                enabled = !readFlag(isParsingJob),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))
            ) {
                // While a document is being parsed, the icon and text are replaced by a small
                // spinner, and the enabled check above disables the same button.
                if (readFlag(isParsingJob)) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White
                    )
                } else {
                    Icon(Icons.Default.AutoAwesome, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Poblar con IA (Subir Doc)")
                }
            }
            HorizontalDivider(modifier = Modifier.padding(bottom = 16.dp))
        }

        // A non-blank title is one of the two conditions that enable the Generar con IA button
        // below.
        OutlinedTextField(
            value = getTitle(newJobTitle),
            onValueChange = { setTitle(newJobTitle, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Título") },
            shape = RoundedCornerShape(12.dp)
        )

        OutlinedTextField(
            value = getDescription(newJobDesc),
            onValueChange = { setDescription(newJobDesc, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Descripción") },
            shape = RoundedCornerShape(12.dp)
        )

        // The trailing icon opens the location dialog, which edits this same state. Text typed in
        // either place appears in both.
        OutlinedTextField(
            value = getLocation(newJobLoc),
            onValueChange = { setLocation(newJobLoc, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ubicación") },
            shape = RoundedCornerShape(12.dp),
            trailingIcon = {
                IconButton(onClick = { writePicker(showLocationPicker, true) }) { Icon(Icons.Default.AutoAwesome, contentDescription = null) }
            }
        )

        Spacer(modifier = Modifier.height(8.dp))

        OutlinedTextField(
            value = getCompany(newJobCompany),
            onValueChange = { setCompany(newJobCompany, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Empresa") },
            placeholder = { Text("Nombre de la empresa") },
            leadingIcon = { Icon(Icons.Default.Business, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )

        Spacer(modifier = Modifier.height(8.dp))
        Text("Estado:", fontSize = 12.sp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Picking a chip replaces the status. Unlike the list filter, tapping the selected
            // chip again keeps it selected, so there is always one status.
            JobStatus.entries.forEach { status ->
                FilterChip(
                    selected = getSelectedStatus(newJobStatus) == status,
                    onClick = { onJobStatusSelected(status, newJobStatus) },
                    label = { Text(status.name, fontSize = 10.sp) }
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        Text("Modalidad de Trabajo:", fontSize = 12.sp)
        // horizontalScroll lets the work-mode chips overflow the dialog width instead of being
        // squeezed.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            JobType.entries.forEach { type ->
                FilterChip(
                    selected = getSelectedJobType(newJobType) == type,
                    onClick = { onJobTypeSelected(type, newJobType) },
                    label = { Text(type.name, fontSize = 10.sp) }
                )
            }
        }

        Text("Tipo de Contrato:", fontSize = 12.sp)
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            ContractType.entries.forEach { type ->
                FilterChip(
                    selected = getSelectedContractType(newJobContractType) == type,
                    onClick = { onContractTypeSelected(type, newJobContractType) },
                    label = { Text(type.name, fontSize = 10.sp) }
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The requirement is shown only by this label and by the red error state of the two fields
        // below. The confirm button's enabled check looks only at isSaving.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Remuneración:", fontSize = 12.sp)
            Spacer(modifier = Modifier.width(4.dp))
            Icon(Icons.Default.PriorityHigh, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.Red)
            Text("Requerido", color = Color.Red, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            SalaryType.entries.forEach { type ->
                FilterChip(
                    selected = getSelectedSalaryType(newJobSalaryType) == type,
                    onClick = { onSalaryTypeSelected(type, newJobSalaryType) },
                    label = { Text(type.name, fontSize = 10.sp) }
                )
            }
        }

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // A salary is an error when it is blank or not a positive number
            val minInvalid = getMinSalary(newJobMinSal).isBlank() || (getMinSalary(newJobMinSal).toIntOrNull() ?: 0) <= 0
            // The digit filter rejects a whole edit that contains any other character. Pasting 12a
            // leaves the old value, while an empty string passes, so the field can be cleared.
            OutlinedTextField(
                value = getMinSalary(newJobMinSal),
                onValueChange = { if (it.all { char -> char.isDigit() }) setMinSalary(newJobMinSal, it) },
                modifier = Modifier.weight(1f),
                label = { Text("Salario mínimo") },
                isError = minInvalid, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Same rule as for the minimum. An empty field or 0 is an error, 1500 is valid, and a
            // digit string too long for Int, such as 99999999999, parses to null, becomes 0, and
            // is flagged.
            val maxInvalid = getMaxSalary(newJobMaxSal).isBlank() || (getMaxSalary(newJobMaxSal).toIntOrNull() ?: 0) <= 0
            OutlinedTextField(
                value = getMaxSalary(newJobMaxSal),
                onValueChange = { if (it.all { char -> char.isDigit() }) setMaxSalary(newJobMaxSal, it) },
                modifier = Modifier.weight(1f),
                label = { Text("Salario máximo") },
                isError = maxInvalid, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }

        // The GitHub URL is free text with no URL check. Whatever is typed is passed
        // through as is.
        OutlinedTextField(
            value = readGithubUrl(newJobGithubUrl),
            onValueChange = { setGithubUrl(newJobGithubUrl, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Repositorio GitHub") },
            maxLines = 8, minLines = 3
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Enabled only with a non-blank title and at least one requirement, whatever isPremium is.
        // A non-premium tap on an enabled button opens the premium dialog through generateJob.
        Button(
            onClick = { generateJob(isPremium, scope, onPremiumRequired, api, newJobTitle, newJobDesc, newJobRequirements, newJobCompany) },
            modifier = Modifier.fillMaxWidth(),
            enabled = getTitle(newJobTitle).isNotBlank() && getRequirements(newJobRequirements).isNotEmpty(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = if (isPremium) Color(0xFF6200EE) else Color.Gray)
        ) {
            // The lock icon and the gray color above signal the premium gate. The button itself
            // stays clickable.
            Icon(if(isPremium) Icons.Default.AutoAwesome else Icons.Default.Lock, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(if (isPremium) "Generar con IA" else "Generar con IA (Premium)")
        }

        Spacer(modifier = Modifier.height(16.dp))
        Divider()
        Spacer(modifier = Modifier.height(8.dp))

        Text("Métricas de Ingeniería", color = Color(0xFF1565C0), fontWeight = FontWeight.Bold)
        // Bound to newJobDeployFreq, the same state the parsed-job effect fills from
        // deployFrequency.
        OutlinedTextField(value = getEngMetric1(newJobDeployFreq), onValueChange = { setEngMetric1(newJobDeployFreq, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Métrica 1") })
        // Bound to newJobTestCoverage and kept to digits with the same whole-edit filter as the
        // salaries.
        OutlinedTextField(
            value = getEngMetric2(newJobTestCoverage), 
            onValueChange = { if (it.all { char -> char.isDigit() }) setEngMetric2(newJobTestCoverage, it) }, 
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Métrica 2") }
        )
        // Bound to newJobMethodology with no filter.
        OutlinedTextField(value = getEngMetric3(newJobMethodology), onValueChange = { setEngMetric3(newJobMethodology, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Métrica 3") })

        Spacer(modifier = Modifier.height(16.dp))
        Divider()
        Spacer(modifier = Modifier.height(8.dp))

        Text("Habilidades Requeridas", fontWeight = FontWeight.Bold)
        FlowRow(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per requirement, in list order. Mandatory ones get the lilac container and
            // optional ones the light blue one, and a tap removes the requirement through
            // onRequirementRemoved.
            getRequirements(newJobRequirements).forEach { req ->
                InputChip(
                    selected = true,
                    onClick = { onRequirementRemoved(req, newJobRequirements) },
                    label = { Text("${req.skill} (${req.years} años)", fontSize = 10.sp) },
                    trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                    colors = InputChipDefaults.inputChipColors(
                        containerColor = if(req.mandatory) Color(0xFFF3E5F5) else Color(0xFFE1F5FE)
                    )
                )
            }
        }

        Card(colors = CardDefaults.cardColors(containerColor = Color.Gray.copy(alpha = 0.05f))) {
            Column(modifier = Modifier.padding(12.dp)) {
                // These fields are remembered only within this Card's slot. They are local draft
                // input and never reach newJobRequirements until the button below is pressed.
                var newSkill by remember { mutableStateOf("") }
                // Remembered inside the dialog, so closing the form discards any unfinished draft
                // and reopening starts empty, with Obligatorio checked.
                var newYears by remember { mutableStateOf("") }
                var newMandatory by remember { mutableStateOf(true) }
                OutlinedTextField(value = newSkill, onValueChange = { newSkill = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Habilidad") })
                Row (
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    OutlinedTextField(
                        value = newYears, 
                        onValueChange = { if (it.all { char -> char.isDigit() }) newYears = it }, 
                        modifier = Modifier.weight(1f),
                        label = { Text("Años") }
                    )
                    // The whole half-row toggles newMandatory, so tapping the label works as well
                    // as tapping the box.
                    Row(modifier = Modifier.weight(1f).clickable { newMandatory = !newMandatory }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Checkbox(checked = newMandatory, onCheckedChange = { newMandatory = it })
                        Text("Obligatorio", fontSize = 11.sp)
                    }
                }
                Button(onClick = {
                    if (newSkill.isNotBlank() && newYears.isNotBlank()) {
                        // Needs both a skill and years. Years holds only digits, so toIntOrNull
                        // fails only on overflow, which gives 0. Skill Kotlin with 3 years and the
                        // box checked appends JobRequirement(Kotlin, 3, true), with arguments in
                        // the same skill, years, mandatory order as the parsed-job effect.
                        setRequirements(newJobRequirements, getRequirements(newJobRequirements) + JobRequirement(newSkill, newYears.toIntOrNull() ?: 0, newMandatory))
                        // Only the text fields are cleared. The Obligatorio choice carries over to
                        // the next requirement.
                        newSkill = ""; newYears = ""
                    }
                }, modifier = Modifier.align(Alignment.End)) { Text("Agregar") }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        Divider()
        Spacer(modifier = Modifier.height(8.dp))

        Text("Idiomas Requeridos", fontWeight = FontWeight.Bold)
        FlowRow(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip shows the name and level, and a tap removes that language through
            // onLanguageRemoved.
            getLanguages(newJobLanguages).forEach { lang ->
                InputChip(selected = true, onClick = { onLanguageRemoved(lang, newJobLanguages) }, label = { Text("${lang.name} (${lang.level})", fontSize = 10.sp) }, trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) })
            }
        }
        Card(colors = CardDefaults.cardColors(containerColor = Color.Gray.copy(alpha = 0.05f))) {
            Column(modifier = Modifier.padding(12.dp)) {
                var newLanguage by remember { mutableStateOf("") }
                // Defaults to INTERMEDIATE and is not reset after adding, so several languages can
                // be entered at the same level.
                var newLevel by remember { mutableStateOf(LanguageLevel.INTERMEDIATE) }
                OutlinedTextField(value = newLanguage, onValueChange = { newLanguage = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Idioma") })
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    LanguageLevel.entries.forEach { level ->
                        FilterChip(
                            selected = newLevel == level,
                            onClick = { newLevel = level },
                            label = { Text(level.name, fontSize = 9.sp) }
                        )
                    }
                }
                Button(onClick = {
                    if (newLanguage.isNotBlank()) {
                        // Only a non-blank name is needed, since a level is always selected. The
                        // list is replaced with a new one containing the added language at the
                        // end.
                        setLanguages(newJobLanguages, getLanguages(newJobLanguages) + Language(newLanguage, newLevel))
                        newLanguage = ""
                    }
                }, modifier = Modifier.align(Alignment.End)) { Text("Agregar") }
            }
        }
    }
}

/**
 * These one-line helpers only read or assign MutableState.value. Calling one inside composition
 * still subscribes the caller, exactly like a direct read.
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
/**
 * Used by the location field's trailing icon to open the location dialog.
 */
fun writePicker(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getTitle(state: MutableState<String>) = state.value

fun getDescription(state: MutableState<String>) = state.value

fun getLocation(state: MutableState<String>) = state.value

fun getCompany(state: MutableState<String>) = state.value

fun readSalaryText(state: MutableState<String>) = state.value

fun getSelectedJobType(state: MutableState<JobType>) = state.value

fun getSelectedContractType(state: MutableState<ContractType>) = state.value

fun readCurrency(state: MutableState<String>) = state.value

fun getMinSalary(state: MutableState<String>) = state.value

fun getMaxSalary(state: MutableState<String>) = state.value

fun getSelectedSalaryType(state: MutableState<SalaryType>) = state.value

fun getSelectedStatus(state: MutableState<JobStatus>) = state.value

fun getRequirements(state: MutableState<List<JobRequirement>>) = state.value

fun getLanguages(state: MutableState<List<Language>>) = state.value

fun readExperience(state: MutableState<String>) = state.value

fun readEducation(state: MutableState<String>) = state.value

fun readBenefits(state: MutableState<String>) = state.value

fun readTags(state: MutableState<List<String>>) = state.value
private fun setTitle(state: MutableState<String>, value: String) { state.value = value }
private fun setDescription(state: MutableState<String>, value: String) { state.value = value }
private fun setLocation(state: MutableState<String>, value: String) { state.value = value }
private fun setCompany(state: MutableState<String>, value: String) { state.value = value }
private fun setMinSalary(state: MutableState<String>, value: String) { state.value = value }
private fun setMaxSalary(state: MutableState<String>, value: String) { state.value = value }
private fun setGithubUrl(state: MutableState<String>, value: String) { state.value = value }
private fun setRequirements(state: MutableState<List<JobRequirement>>, value: List<JobRequirement>) { state.value = value }
private fun setLanguages(state: MutableState<List<Language>>, value: List<Language>) { state.value = value }
private fun getEngMetric1(state: MutableState<String>) = state.value
private fun setEngMetric1(state: MutableState<String>, value: String) { state.value = value }
private fun getEngMetric2(state: MutableState<String>) = state.value
private fun setEngMetric2(state: MutableState<String>, value: String) { state.value = value }
private fun getEngMetric3(state: MutableState<String>) = state.value
private fun setEngMetric3(state: MutableState<String>, value: String) { state.value = value }
/**
 * Returns the pending job whose presence hides the upload section in JobForm.
 */
private fun uploadedDoc(state: MutableState<Job?>) = state.value
private fun setMyJobs(state: MutableState<List<Job>>, value: List<Job>) { state.value = value }
private fun readContactEmail(state: MutableState<String>) = state.value
private fun readContactPhone(state: MutableState<String>) = state.value
private fun readGithubUrl(state: MutableState<String>) = state.value
private fun readIsPublished(state: MutableState<Boolean>) = state.value
private fun writeIsPublished(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readApplyUrl(state: MutableState<String>) = state.value

/**
 * Called from the file-picker callback with the picked bytes and MIME type. It returns at once and
 * leaves the upload, the isParsingJob flag and the result snackbar to JobPickerUpload inside the
 * coroutine.
 */
private fun onJobPicked(
    scope: CoroutineScope,
    api: AvodotApi,
    snackbarHostState: SnackbarHostState,
    isParsingJob: MutableState<Boolean>,
    data: ByteArray,
    mime: String
) {
    scope.launch {
        JobPickerUpload(api, data, mime, snackbarHostState, isParsingJob).upload()
    }
}

/**
 * Reloads the recruiter's jobs into myJobs. The flag is raised inside the coroutine, so each call,
 * not just the first, switches the content to its spinner. A success replaces the list whole. A
 * failure keeps the previous list.
 */
fun loadJobs(scope: CoroutineScope, api: AvodotApi, isLoading: MutableState<Boolean>, myJobs: MutableState<List<Job>>) {
    scope.launch {
        try {
            writeIsLoading(isLoading, true)
            // Suspends until the api answers. The list state is only touched once a response has
            // arrived.
            val response = api.getMyJobs()
            setMyJobs(myJobs, response)
        } catch (e: Exception) {
            // The error is only printed. No snackbar is shown, and with an empty list the screen
            // shows its no-jobs message.
            println("ERROR_LOADING_MY_JOBS: ${e.message}")
        } finally {
            // In finally, so the spinner is cleared after success, after a caught error and when
            // the coroutine ends by cancellation.
            writeIsLoading(isLoading, false)
        }
    }
}

/**
 * Each of these selection handlers assigns the chosen value to the state passed in. Despite the
 * parameter names, those parameters are states, not callbacks.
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

/**
 * Publishes at once when a location is already known. Otherwise it only calls onOpenLocation and
 * publishes nothing.
 */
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
    if (hasLocation) {
        scope.launch {
            submitJob(api, title, description, location, area)
        }
    } else onOpenLocation()
}

/**
 * Publishes a new job from the fields the api requires; area is the company.
 */
private suspend fun submitJob(api: AvodotApi, title: MutableState<String>, description: MutableState<String>, location: MutableState<String>, area: MutableState<String>) {
    // Sends an empty id. Every Job field not named here takes the default declared by Job's
    // constructor.
    api.createJob(Job(id = "", title = getTitle(title), company = getCompany(area), description = getDescription(description), location = getLocation(location)))
}

/**
 * Fills the description from the AI when isPremium is set; otherwise onPremiumRequired runs, as for the
 * upload button.
 */
private fun generateJob(
    isPremium: Boolean,
    scope: CoroutineScope,
    onPremiumRequired: () -> Unit,
    api: AvodotApi,
    title: MutableState<String>,
    description: MutableState<String>,
    requirements: MutableState<List<JobRequirement>>,
    company: MutableState<String>
) {
    // Title, company and requirements are read at tap time. Edits made while the request runs do
    // not change it, and the callback writes the generated text into the description state.
    if (isPremium) {
        scope.launch {
            generateDescription(api, getTitle(title), getCompany(company), getRequirements(requirements)) { setDescription(description, it) }
        }
    } else onPremiumRequired()
}

private fun onRequirementRemoved(requirement: JobRequirement, requirements: MutableState<List<JobRequirement>>) {
    // List minus an element removes only the first element equal to it, so of two equal
    // requirements one tap removes one.
    requirements.value = requirements.value - requirement
}

private fun readFirstText(value: MutableState<String>): String = value.value

private fun readSecondText(value: MutableState<String>): String = value.value

/**
 * Used by JobForm to disable the upload button and swap its icon for a spinner while a document is
 * parsed.
 */
private fun readFlag(value: MutableState<Boolean>): Boolean = value.value

private fun writeFlag(value: MutableState<Boolean>, next: Boolean) { value.value = next }

private fun onLanguageRemoved(language: Language, languages: MutableState<List<Language>>) {
    // Same rule as for requirements. Only the first language equal to the tapped one is removed.
    languages.value = languages.value - language
}

private fun readLanguageName(value: MutableState<String>): String = value.value

private fun readLanguageLevel(value: MutableState<LanguageLevel>): LanguageLevel = value.value

private fun onLanguageLevelSelected(level: LanguageLevel, onSelected: MutableState<LanguageLevel>) {
    onSelected.value = level
}

/**
 * A publish button whose enabled state is checked on each recomposition from the states it
 * receives. The label reads Publicar while publishResult is null and Guardar otherwise.
 */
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
    // Non-numeric, empty or overflowing text gives 0, which fails the positive-salary check below.
    val minimumGrossSalary = grossMinimumSalary.value.toIntOrNull() ?: 0
    val maximumGrossSalary = grossMaximumSalary.value.toIntOrNull() ?: 0
    // Every condition must hold. Min 1500, max 3000, all four texts filled and one requirement
    // enable the button, while max abc gives 0 and disables it.
    val canPublish = title.value.isNotBlank() && description.value.isNotBlank() && location.value.isNotBlank() && area.value.isNotBlank() && requirements.value.isNotEmpty() && minimumGrossSalary > 0 && maximumGrossSalary > 0

    Button(
        onClick = {
            launchPublish(scope, api, snackbarHostState, onOpenLocation, publishResult, title, description, location, area, responsibilities, stipend, gig, grossMinimumSalary, grossMaximumSalary, startDate, requirements, endDate, modality, salaryType, contractType, jobType, hours, latitude, longitude, languages)
        },
        enabled = canPublish,
    ) { Text(if (publishResult.value == null) "Publicar" else "Guardar") }
}

/**
 * Called only from publishButton's onClick, which can fire only while canPublish is true. So
 * title, description, location and area are non-blank when it starts.
 */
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
    // The click handler returns at once; submitJob runs inside this coroutine and publishes only
    // the fields the api requires.
    scope.launch {
        submitJob(api, title, description, location, area)
    }
}

private fun writeFirstInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeSecondInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeThirdInput(target: MutableState<String>, next: String) { target.value = next }

private fun writeLanguageInput(target: MutableState<String>, next: String) { target.value = next }

/**
 * Like the other write helpers here, it only assigns the new value to the given state.
 */
private fun writeLanguageLevelInput(value: MutableState<LanguageLevel>, next: LanguageLevel) { value.value = next }
