package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.GithubStats
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobCompatibility
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.UserRole
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.components.SwipeCard
import ui.components.SwipeDirection

@Composable
fun FeedScreen(
    api: AvodotApi,
    userId: String,
    isPremium: Boolean,
    onNavigateToChat: (String, String) -> Unit,
    onNavigateToPremium: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val resourceState = remember { mutableStateOf<Resource?>(null) }
    val itemsState = remember { mutableStateOf<List<Job>>(emptyList()) }
    val jobCompatibilityMapState = remember { mutableStateOf<Map<String, JobCompatibility>>(emptyMap()) }
    val githubStatsMapState = remember { mutableStateOf<Map<String, GithubStats>>(emptyMap()) }
    val showWorkSampleDialogState = remember { mutableStateOf<Job?>(null) }
    val matchedItemState = remember { mutableStateOf<Job?>(null) }
    val showPremiumInviteForFeatureState = remember { mutableStateOf<String?>(null) }
    val wsCode = remember { mutableStateOf("") }
    val wsLang = remember { mutableStateOf("Kotlin") }
    val wsComment = remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(true) }

    LaunchedEffect(userId) {
        try {
            resourceState.value = api.getResource(userId)
            setFeedScreenItems(itemsState, api.getFeed())
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            println("FEED_LOAD_ERROR: ${e.message}")
        } finally {
            isLoading = false
        }
    }

    showWorkSampleDialogState.value?.let { item ->
        AlertDialog(
            onDismissRequest = { showWorkSampleDialogState.value = null },
            title = { Text("Muestra de trabajo") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Comparte un fragmento de código con ${item.company} (opcional).")
                    OutlinedTextField(wsCode.value, { wsCode.value = it }, label = { Text("Código") }, minLines = 4)
                    OutlinedTextField(wsLang.value, { wsLang.value = it }, label = { Text("Lenguaje") }, singleLine = true)
                    OutlinedTextField(wsComment.value, { wsComment.value = it }, label = { Text("Comentario") })
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch { likeWithWorkSample(api, userId, item, snackbarHostState, onNavigateToPremium, wsCode, wsLang, wsComment, matchedItemState, itemsState, showWorkSampleDialogState) }
                }) { Text("Enviar") }
            },
            dismissButton = {
                TextButton(onClick = {
                    scope.launch { likeSwipe(api, userId, item, snackbarHostState, onNavigateToPremium, matchedItemState, itemsState, showWorkSampleDialogState) }
                }) { Text("Enviar sin muestra") }
            }
        )
    }

    matchedItemState.value?.let { m ->
        AlertDialog(
            onDismissRequest = { matchedItemState.value = null },
            title = { Text("¡Es un Match!", fontWeight = FontWeight.Bold) },
            text = { Text("${m.company} también tiene interés (${m.title}). ¡Empieza a conversar!") },
            confirmButton = {
                Button(onClick = {
                    matchedItemState.value = null
                    m.otherUserId?.let { onNavigateToChat(it, m.otherUserName ?: m.recruiterName ?: m.company) }
                }) { Text("Chatear") }
            },
            dismissButton = { TextButton(onClick = { matchedItemState.value = null }) { Text("Seguir explorando") } }
        )
    }

    showPremiumInviteForFeatureState.value?.let {
        PremiumInvitationDialog(it, onDismiss = { showPremiumInviteForFeatureState.value = null }, onUpgrade = onNavigateToPremium)
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        val feedItems = feedScreenItems(itemsState)
        if (isLoading) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF6200EE)) }
        } else if (feedItems.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(if (feedScreenResource(resourceState)?.role == UserRole.RECRUITER) "No hay más candidatos por ahora." else "No hay más ofertas por ahora.", color = Color.Gray)
            }
        } else {
            val content = FeedItemContent(feedItems, scope, api, onNavigateToPremium, userId, isPremium, resourceState, jobCompatibilityMapState, githubStatsMapState, showWorkSampleDialogState, snackbarHostState, matchedItemState, itemsState, showPremiumInviteForFeatureState)
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                items(feedItems.size, key = FeedItemsKey({ it.id }, feedItems), contentType = FeedItemsContentType(FeedItemsNoContentType, feedItems)) { index ->
                    content.invoke(this, index)
                }
            }
        }
    }
}

@Composable
fun FeedItem(
    job: Job,
    isRecruiter: Boolean,
    onContactClick: () -> Unit,
    onSwipe: () -> Unit,
    gapMatchedCount: Int? = null,
    jobCompatibility: JobCompatibility?,
    onAnalyzeCompatibility: () -> Unit,
    githubStats: GithubStats?,
    onFetchGithubStats: () -> Unit
) {
    Column {
        SwipeCard(job, onSwiped = { if (it == SwipeDirection.RIGHT) onContactClick() else onSwipe() })
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(job.description)
            if (isRecruiter && job.otherUserSkills.isNotEmpty()) Text("Skills: ${job.otherUserSkills.joinToString()}")
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onSwipe, modifier = Modifier.weight(1f)) { Icon(Icons.Default.Close, null); Text("Pasar") }
                Button(onClick = onContactClick, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))) {
                    Icon(Icons.Default.Favorite, null); Text("Me interesa")
                }
            }
            // Compatibility is of the signed-in candidate with a job; GitHub stats are of a candidate.
            if (isRecruiter) TextButton(onClick = onFetchGithubStats) { Text("GitHub") }
            else TextButton(onClick = onAnalyzeCompatibility) { Text("Analizar compatibilidad") }
            jobCompatibility?.let { c ->
                Text("Compatibilidad: ${c.matchPercentage}%", fontWeight = FontWeight.Bold)
                Text(c.aiInsight)
                if (c.strengths.isNotEmpty()) Text("Fortalezas: ${c.strengths.joinToString()}")
                if (c.gaps.isNotEmpty()) Text("Brechas: ${c.gaps.joinToString()}")
            }
            githubStats?.let { Text("GitHub @${it.username}: ${it.publicRepos} repos, ${it.followers} seguidores, ${it.totalStars} estrellas, ${it.topLanguages.joinToString()}") }
        }
    }
}

internal fun feedScreenResource(state: MutableState<Resource?>) = state.value
internal fun feedScreenItems(state: MutableState<List<Job>>) = state.value
internal fun setFeedScreenItems(state: MutableState<List<Job>>, value: List<Job>) { state.value = value }
internal fun feedScreenCompatibilityMap(state: MutableState<Map<String, JobCompatibility>>) = state.value
internal fun feedScreenGithubStatsMap(state: MutableState<Map<String, GithubStats>>) = state.value
internal fun showPremiumInvite(state: MutableState<String?>, feature: String) { state.value = feature }

internal fun fetchCompatibility(isPremium: Boolean, scope: CoroutineScope, state: MutableState<Map<String, JobCompatibility>>, api: AvodotApi, jobId: String) {
    if (isPremium) scope.launch {
        try { state.value = state.value + (jobId to api.getJobCompatibility(jobId)) } catch (e: Exception) { println("COMPATIBILITY_ERROR: ${e.message}") }
    }
}

internal fun fetchGithubStats(scope: CoroutineScope, state: MutableState<Map<String, GithubStats>>, api: AvodotApi, resourceId: String) {
    scope.launch {
        try { state.value = state.value + (resourceId to api.getGithubStats(resourceId)) } catch (e: Exception) { println("GITHUB_STATS_ERROR: ${e.message}") }
    }
}
