package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobParseResponse
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.LanguageLevel
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.SalaryType

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyJobsScreen(
    api: AvodotApi,
    isPremium: Boolean,
    onChat: (conversationId: String, myUserId: String) -> Unit,
    onGoPremium: () -> Unit,
    lastParsedJob: JobParseResponse? = null,
    onJobDataConsumed: () -> Unit = {}
) {
    // Screen state lives in remember, so it is lost when this composable leaves composition.
    var myJobs         by remember { mutableStateOf<List<Job>>(emptyList()) }
    var isLoading      by remember { mutableStateOf(true) }
    var isSubmitting   by remember { mutableStateOf(false) }
    // Only ever assigned here as initial state.
    var pendingJob     by remember { mutableStateOf<Job?>(null) }
    var showJobForm    by remember { mutableStateOf(false) }
    var showLocationPicker by remember { mutableStateOf(false) }
    var selectedResource  by remember { mutableStateOf<Resource?>(null) }

    var showPremiumDialog by remember { mutableStateOf(false) }

    // Null means the form is creating a new job. Otherwise it holds the job whose id, companyId
    // and jobHash are reused when saving.
    var editingJob       by remember { mutableStateOf<Job?>(null) }




    // The form fields are kept as strings and enums and only converted into a Job on save. The
    // salary fields stay as raw text until then.
    var title             by remember { mutableStateOf("") }
    var company           by remember { mutableStateOf("") }
    var description       by remember { mutableStateOf("") }
    var location          by remember { mutableStateOf("") }
    var jobType           by remember { mutableStateOf(JobType.REMOTE) }
    var contractType      by remember { mutableStateOf(ContractType.FULL_TIME) }
    var currency          by remember { mutableStateOf("") }
    var minSalary         by remember { mutableStateOf("") }
    var maxSalary         by remember { mutableStateOf("") }
    var salaryType        by remember { mutableStateOf(SalaryType.YEARLY) }
    var status            by remember { mutableStateOf(JobStatus.ACTIVE) }
    var requirements      by remember { mutableStateOf<List<JobRequirement>>(emptyList()) }
    var benefits          by remember { mutableStateOf<List<String>>(emptyList()) }
    var deployFrequency   by remember { mutableStateOf("") }
    var contactEmail      by remember { mutableStateOf("") }
    var contactPhone      by remember { mutableStateOf("") }
    // mainTools is not passed to JobForm, so it can only come from a parsed file or an existing
    // job, and it is sent back unchanged.
    var mainTools         by remember { mutableStateOf<List<String>>(emptyList()) }
    var websiteUrl        by remember { mutableStateOf("") }
    var linkedinUrl       by remember { mutableStateOf("") }
    var portfolioUrl      by remember { mutableStateOf("") }
    // Only ever assigned here as initial state.
    var showList          by remember { mutableStateOf(true) }
    var searchQuery       by remember { mutableStateOf("") }
    var languageLevel     by remember { mutableStateOf(LanguageLevel.INTERMEDIATE) }

    val scope             = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // A file import only shows a snackbar with the outcome. The form fields are not changed here,
    // so the parsed data has to come back through lastParsedJob. isSubmitting doubles as the
    // import spinner in JobForm.
    val launcher = rememberFilePicker { bytes, filename ->
        scope.launch {
            isSubmitting = true
            // A Resource result other than Success or Error is ignored, but isSubmitting is still
            // reset afterwards.
            when (val result = api.parseJobFile(bytes, filename)) {
                is Resource.Success -> snackbarHostState.showSnackbar("✨ Vacante auto-poblada")
                is Resource.Error -> snackbarHostState.showSnackbar(result.message ?: "Error al analizar el archivo")
                else -> {}
            }
            isSubmitting = false
        }
    }

    // Fills the form when a parsed job is handed in from outside. The key is the lastParsedJob
    // value, so the same object does not refill the form twice, and null does nothing.
    // onJobDataConsumed is called before the snackbar because showSnackbar suspends until the
    // snackbar is dismissed. This block does not open the form and does not set currency, benefits
    // or the contact fields, so those keep their previous values.
    LaunchedEffect(lastParsedJob) {
        lastParsedJob?.let { parsed ->
            title           = parsed.title
            company         = parsed.company
            description     = parsed.description
            location        = parsed.location
            // Salaries are numbers in the response, so they are turned into text for the fields. A
            // value like 50000.0 shows as "50000.0".
            minSalary       = parsed.salaryMin.toString()
            maxSalary       = parsed.salaryMax.toString()
            salaryType      = parsed.salaryType
            jobType         = parsed.type
            contractType    = parsed.contractType
            deployFrequency = parsed.deployFrequency ?: ""
            mainTools       = parsed.mainTools
            // Every parsed skill becomes a mandatory requirement with priority 1. The response
            // does not carry any ranking.
            requirements    = parsed.skills.map { JobRequirement(name = it, priority = 1, isMandatory = true) }
            onJobDataConsumed()
            snackbarHostState.showSnackbar("✨ Vacante auto-poblada con IA")
        }
    }

    // A failed load leaves the previous myJobs in place with no message. Each call launches a
    // separate coroutine, so overlapping calls can finish in any order.
    fun loadJobs() {
        scope.launch {
            isLoading = true
            when (val result = api.getMyJobs()) {
                is Resource.Success -> myJobs = result.data
                else -> {}
            }
            isLoading = false
        }
    }

    // The key is Unit, so the list loads once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { loadJobs() }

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
                        showJobForm    = true
                    }) { Icon(Icons.Default.Add, "Nueva vacante") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        when {
            // The spinner shows only while nothing has loaded yet. Later reloads keep the current
            // list visible. This branch does not apply the Scaffold padding.
            isLoading && myJobs.isEmpty() ->
                Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary) }

            // Also reached when loading finished with an error, since a failure leaves the list
            // empty.
            myJobs.isEmpty() ->
                Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                    Text("No tienes vacantes publicadas.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }

            else -> LazyColumn(
                modifier            = Modifier.fillMaxSize().padding(padding),
                contentPadding      = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) { items(items = myJobs, key = { it.id ?: it.hashCode() }) { job ->
                ElevatedCard(
                    modifier  = Modifier.fillMaxWidth(),
                    shape     = RoundedCornerShape(16.dp),
                    colors    = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
                    onClick = {
                        editingJob = job
                        title      = job.title; company = job.company; description = job.description; location = job.location
                        jobType    = job.type; contractType = job.contractType; currency = job.currency
                        minSalary  = job.salaryMin.toString(); maxSalary = job.salaryMax.toString()
                        salaryType = job.salaryType; status = job.status
                        requirements    = job.requirements
                        benefits        = job.benefits
                        deployFrequency = job.deployFrequency ?: ""
                        contactEmail    = job.contactEmail ?: ""
                        contactPhone    = job.contactPhone ?: ""
                        mainTools       = job.mainTools
                        showJobForm     = true

                    }
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(
                            verticalAlignment     = Alignment.CenterVertically,
                            modifier              = Modifier.fillMaxWidth(),
                            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween
                        ) {
                            // The weight lets a long title take the remaining width and keeps the
                            // chip pinned to the right.
                            Text(job.title, fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.weight(1f))
                            // onClick is empty, so the chip only shows the status. Any status
                            // other than ACTIVE is labelled "Cerrada".
                            SuggestionChip(onClick = {}, label = { Text(if (job.status == JobStatus.ACTIVE) "Activa" else "Cerrada", fontSize = 12.sp) })
                        }
                        Text(job.company, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                }
            }

                item {
                    // The similar-content footer is keyed to the first job in the list. If that
                    // job has no id, the current time is used instead, which gives a new id on
                    // every recomposition.
                    val relatedJob = myJobs.firstOrNull()
                    if (relatedJob != null) {
                        val similarId = "sim-${relatedJob.id ?: System.currentTimeMillis().toString()}"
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

    // Nothing in this screen sets showPremiumDialog to true.
    if (showPremiumDialog) {
        Dialog(onDismissRequest = {}) { PremiumRequiredDialog(
            featureName = "crear nuevas ofertas de empleo",
            description = "Para republicar una oferta de empleo debes tener cuenta empresarial.",
            onGoPremium = {}
        ) }
    }

    // Copied into a local val so the smart cast to non-null holds. The state-backed property could
    // change between the check and its use.
    val currentResource = selectedResource
    if (currentResource != null) {
        CandidateProfileDialog(
            candidate = currentResource,
            onDismiss = { selectedResource = null },
            onChat    = onChat
        )
    }

    // The form is full screen and ignores the platform default width. Dismissing it keeps the
    // field values and editingJob, so reopening through the add button or a card is what resets
    // them.
    if (showJobForm) {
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
                    isAtsEnabled   = isPremium,
                    isImporting    = isSubmitting,
                    onImportClick  = { launcher.launch() },
                    onGoPremium    = onGoPremium,
                    onPickLocation = { showLocationPicker = true },
                    title          = title,          onTitleChange         = { title = it },
                    company        = company,        onCompanyChange       = { company = it },
                    description    = description,    onDescriptionChange   = { description = it },
                    location       = location,       onLocationChange      = { location = it },
                    jobType        = jobType,        onJobTypeChange       = { jobType = it },
                    contractType   = contractType,   onContractTypeChange  = { contractType = it },
                    currency       = currency,       onCurrencyChange      = { currency = it },
                    minSalary      = minSalary,      onMinSalaryChange     = { minSalary = it },
                    maxSalary      = maxSalary,      onMaxSalaryChange     = { maxSalary = it },
                    salaryType     = salaryType,     onSalaryTypeChange    = { salaryType = it },
                    status         = status,         onStatusChange        = { status = it },
                    requirements   = requirements,   onRequirementsChange  = { requirements = it },
                    benefits       = benefits,       onBenefitsChange      = { benefits = it },
                    deployFrequency = deployFrequency, onDeployFrequencyChange = { deployFrequency = it },
                    contactEmail   = contactEmail,   onContactEmailChange  = { contactEmail = it },
                    contactPhone   = contactPhone,   onContactPhoneChange  = { contactPhone = it }
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Built from whatever the form holds when the button is pressed. The id,
                        // companyId and jobHash carry over from editingJob, so an edit keeps the
                        // existing identity, and a new job goes out with a null id and empty
                        // companyId and jobHash. Blank text falls back to defaults: location
                        // becomes "Remoto" and currency "USD". Optional contact fields become null
                        // rather than empty strings. Salary text that does not parse as a number,
                        // for example "50k", is sent as 0.0 without any warning.
                        val job = Job(
                            id               = editingJob?.id,
                            title            = title,
                            company          = company,
                            companyId        = editingJob?.companyId ?: "",
                            publisherId      = null,
                            description      = description,
                            location         = location.ifBlank { "Remoto" },
                            type             = jobType,
                            contractType     = contractType,
                            currency         = currency.ifBlank { "USD" },
                            salaryMin        = minSalary.toDoubleOrNull() ?: 0.0,
                            salaryMax        = maxSalary.toDoubleOrNull() ?: 0.0,
                            salaryType       = salaryType,
                            status           = status,
                            requirements     = requirements,
                            benefits         = benefits,
                            deployFrequency  = deployFrequency.ifBlank { null },
                            contactEmail     = contactEmail.ifBlank { null },
                            contactPhone     = contactPhone.ifBlank { null },
                            mainTools        = mainTools,
                            jobHash          = editingJob?.jobHash ?: ""
                        )
                        // The same call handles both a new job and an edited one. The only
                        // difference in the request is whether job.id is null.
                        when (val result = api.createJob(job)) {
                            is Resource.Success -> {
                                // loadJobs starts its own coroutine and is not awaited, so the
                                // form closes and the snackbar appears before the refreshed list
                                // arrives. Because myJobs is not empty during that reload, the
                                // list stays on screen instead of the spinner.
                                loadJobs()
                                showJobForm = false
                                // editingJob is still set here because it is only cleared when the
                                // add button is pressed. That is what lets the message tell
                                // "published" apart from "updated".
                                snackbarHostState.showSnackbar(
                                    if (editingJob == null) "✨ Vacante publicada" else "✅ Vacante actualizada"
                                )
                            }
                            is Resource.Error -> snackbarHostState.showSnackbar(result.message ?: "Error al guardar la vacante")
                            else -> {}
                        }
                    }
                }) {
                    Text(if (editingJob == null) "✨ Crear Vacante" else "💾 Guardar Cambios", fontWeight = FontWeight.Bold)
                }
            }
        )
    }

    // Opened from JobForm's location button. Edits go straight into location, so dismissing the
    // picker does not undo them.
    if (showLocationPicker) {
        AlertDialog(
            onDismissRequest = { showLocationPicker = false },
            confirmButton    = { Button(onClick = { showLocationPicker = false }) { Text("Confirmar") } },
            title            = { Text("Seleccionar ubicación") },
            text             = {
                Box(modifier = Modifier.fillMaxWidth().height(400.dp), contentAlignment = Alignment.TopStart) {
                   LocationPicker(
                       modifier = Modifier.fillMaxSize(),
                       value = location,
                       onValueChange = { location = it },
                   )
                }
            }
        )
    }
}
