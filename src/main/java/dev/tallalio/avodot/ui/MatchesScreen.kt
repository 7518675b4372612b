/*
 * Shows the user's job matches as a searchable list of expandable cards and lets the user rate the
 * other person or the company. MatchesScreen loads the matches for a resource id through
 * AvodotApi.getMatches and keeps them in Compose state together with the search text. From these
 * it derives the filtered list that builds the lazy list's content. Each MatchItem keeps its own
 * expanded and dialog flags; submitting a ReviewDialog closes it and launches one of the two
 * private submit functions in the card's coroutine scope. RatingBar, InfoRow, SkillChip and
 * ProfileDetailItem hold no state and draw card content from Job fields.
 */
package dev.tallalio.avodot.ui

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.api.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The screen chooses one of four bodies in a fixed order: loading spinner, no matches at all, no
 * matches for the search, or the list. Its state lives in remember, so it is lost when the screen
 * leaves composition, and the effect below fetches again when it comes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchesScreen(
    api: AvodotApi,
    currentResourceId: String,
    onNavigateToChat: (String, String) -> Unit
) {
    var matches by remember { mutableStateOf<List<Job>>(emptyList()) }
    // Starts as true so the first frame shows the spinner rather than the empty-matches message
    // that an empty list would otherwise trigger.
    var isLoading by remember { mutableStateOf(true) }
    var searchQuery by remember { mutableStateOf("") }
    
    // Recomputed only when the list or the query changes. A blank query such as "   " keeps every
    // match. Otherwise a job is kept if its other user's name, its company or its title contains
    // the query, ignoring case. For example, "dev" keeps a job titled "Android Dev". A null
    // otherUserName gives null from the safe call, and null == true is false, so that job can
    // still match on company or title.
    val filteredMatches = remember(matches, searchQuery) {
        if (searchQuery.isBlank()) matches
        else matches.filter { job ->
            (job.otherUserName?.contains(searchQuery, ignoreCase = true) == true) ||
            job.company.contains(searchQuery, ignoreCase = true) ||
            job.title.contains(searchQuery, ignoreCase = true)
        }
    }

    // Keyed on currentResourceId, so a new id cancels the running load and starts another one; the
    // spinner is shown again for each load.
    LaunchedEffect(currentResourceId) {
        isLoading = true
        try {
            // On success the whole list is replaced. On failure the previous value stays, which on
            // first load is the empty list, so the screen then shows the no-matches text instead
            // of an error.
            matches = api.getMatches(currentResourceId)
        } catch (e: Exception) {
            // Cancellation has to propagate, or a load cancelled by an id change would be logged
            // as an error and the coroutine would not end as cancelled.
            if (e is CancellationException) throw e
            println("MATCHES_LOAD_ERROR: ${e.message}")
        } finally {
            // Runs on success, failure and cancellation alike, so the spinner never stays up after
            // the effect ends.
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            Column {
                // The app bar has an empty title and only takes up the top space; the search field
                // is drawn beneath it inside the same column.
                TopAppBar(title = { })
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { Text("Buscar por empresa, técnico o candidato...", fontSize = 14.sp) },
                    leadingIcon = { Icon(Icons.Default.Search, "Search") },
                    trailingIcon = {
                        if (searchQuery.isNotEmpty()) {
                            // The clear button appears for any non-empty text, including spaces
                            // only, even though such text filters nothing out.
                            IconButton(onClick = { searchQuery = "" }) {
                                Icon(Icons.Default.Clear, "Clear")
                            }
                        }
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Color(0xFF6200EE),
                        unfocusedBorderColor = Color.LightGray.copy(alpha = 0.5f)
                    )
                )
            }
        }
    ) { padding ->
        if (isLoading) {
            // Each body applies the Scaffold padding so it does not sit under the top bar and
            // search field.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF6200EE))
            }
        } else if (matches.isEmpty()) {
            // This is checked before the filtered list, so an empty result from the server is
            // never reported as a failed search.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("Aún no tienes matches.", color = Color.Gray)
            }
        } else if (filteredMatches.isEmpty()) {
            // Reached only when there are matches but the query excludes every one of them.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.SearchOff, null, Modifier.size(64.dp), tint = Color.LightGray)
                    Spacer(Modifier.height(16.dp))
                    Text("No se encontraron contactos.", color = Color.Gray)
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                // The items are keyed by job and other user, so a MatchItem's remembered state
                // (expanded, open dialogs) stays with its match when the filter changes.
                content = MatchesScreenItem(filteredMatches, api, onNavigateToChat)
            )
        }
    }
}

/**
 * One match card. A tap toggles the expanded details; the star buttons in those details set the
 * dialog flags, and the dialogs are composed above the card. A null onChat hides the chat button.
 */
@Composable
fun MatchItem(job: Job, api: AvodotApi, onChat: (() -> Unit)?) {
    var expanded by remember { mutableStateOf(false) }
    var showCandidateRating by remember { mutableStateOf(false) }
    var showCompanyRating by remember { mutableStateOf(false) }
    // The scope is cancelled when the card leaves composition, which also cancels a review request
    // still in flight for it.
    val scope = rememberCoroutineScope()

    if (showCandidateRating) {
        // The name shown in the dialog title falls back in steps. For a candidate it is the other
        // user's name, else "Candidato". For anyone else it is recruiterName, then otherUserName,
        // then "Reclutador". The header line uses the same chain.
        val targetName = if (job.isCandidate) job.otherUserName ?: "Candidato" else job.recruiterName ?: job.otherUserName ?: "Reclutador"
        ReviewDialog(
            targetName = targetName,
            onDismiss = { showCandidateRating = false },
            onSubmit = { rating, comment ->
                showCandidateRating = false
                scope.launch { submitReviewByOtherUser(api, rating, comment, job) }
            }
        )
    }

    // The company dialog rates the job's company by the job id; the other one rates the user.
    if (showCompanyRating) {
        // The flag is cleared before the request starts, so the dialog closes at once whatever the
        // request does.
        ReviewDialog(
            targetName = job.company,
            onDismiss = { showCompanyRating = false },
            onSubmit = { rating, comment ->
                showCompanyRating = false
                scope.launch { submitReviewById(api, rating, comment, job) }
            }
        )
    }

    // Tapping anywhere on the card toggles the details; the buttons inside the expanded part take
    // their own clicks.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(AvodotDimens.cardElevation)
    ) {
        Column {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When there is no company logo, an avatar URL is built from the candidate's name
                // or the company name. Uri.encode escapes the name so spaces and accents stay
                // valid in the query, for example "Ana López" becomes "Ana%20L%C3%B3pez".
                AsyncImage(
                    model = job.companyLogoUrl ?: 
                            "https://ui-avatars.com/api/?name=${Uri.encode(if (job.isCandidate) job.otherUserName ?: "Candidato" else job.company)}&background=6200EE&color=fff",
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                
                Spacer(Modifier.width(16.dp))
                
                // Weight 1 lets the text column take the width left over after the avatar and the
                // percentage column, which pushes the badges to the right edge.
                Column(Modifier.weight(1f)) {
                    // isCandidate switches the whole card between two layouts. One shows a
                    // candidate's profile. The other shows the recruiter, the company and the
                    // vacancy, with a separate rating for the person and for the company.
                    if (job.isCandidate) {
                        val otherUserName = job.otherUserName ?: "Candidato"
                        Text(otherUserName, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        
                        RatingBar(
                            rating = job.otherUserRating,
                            reviewCount = job.otherUserReviewCount
                        )
                        
                        Text(
                            text = job.title,
                            fontSize = 13.sp,
                            color = Color.Gray
                        )
                    } else {
                        // 1. Reclutador (Grande) + su calificación
                        val displayRecruiterName = job.recruiterName ?: job.otherUserName ?: "Reclutador"
                        Text(displayRecruiterName, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        
                        RatingBar(
                            rating = job.otherUserRating,
                            reviewCount = job.otherUserReviewCount
                        )

                        // 2. Empresa + su calificación
                        Text(job.company, color = Color.Gray, fontSize = 13.sp)
                        // Smaller stars set this company rating apart from the recruiter's rating
                        // above; with starSize 10 the count text is 8 sp.
                        RatingBar(
                            rating = job.rating,
                            reviewCount = job.reviewCount,
                            starSize = 10
                        )

                        // 3. Vacante (al final)
                        Text(
                            text = "Vacante: ${job.title}",
                            color = Color.LightGray,
                            fontSize = 11.sp
                        )
                    }
                }

                Column(horizontalAlignment = Alignment.End) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFFE8F5E9))
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        // A missing percentage shows as "0%".
                        Text("${job.matchPercentage ?: 0}%", color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                    // The unread badge appears only for a positive count, so zero or a negative
                    // count shows nothing.
                    if (job.unreadCount > 0) {
                        Spacer(Modifier.height(4.dp))
                        Badge(containerColor = Color.Red) {
                            Text(job.unreadCount.toString(), color = Color.White, fontSize = 10.sp)
                        }
                    }
                }
            }

            // The details are composed only while expanded, so closing a card removes this part of
            // the tree; the dialog flags live outside it and are kept.
            AnimatedVisibility(expanded) {
                Column(Modifier.padding(16.dp)) {
                    HorizontalDivider(thickness = 0.5.dp)
                    Spacer(Modifier.height(12.dp))
                    
                    // Botones de acción
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rating para el Candidato o Reclutador
                        Button(
                            onClick = { showCandidateRating = true },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(Color(0xFFFFF3E0), contentColor = Color(0xFFE65100))
                        ) {
                            Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(4.dp))
                            Text("CALIFICAR ${if (job.isCandidate) "CANDIDATO" else "RECLUTADOR"}", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                        
                        // Rating para la Empresa (solo si soy candidato y la vacante es de una empresa)
                        if (!job.isCandidate) {
                            // The company button exists only in the non-candidate layout, because
                            // that is the only one that shows a company rating.
                            Button(
                                onClick = { showCompanyRating = true },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(Color(0xFFE3F2FD), contentColor = Color(0xFF1565C0))
                            ) {
                                Text("CALIFICAR EMPRESA", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    
                    // The candidate details use placeholder text for a missing location, start
                    // date or bio, but hide the phone row and the skill, experience and education
                    // sections when they are empty.
                    if (job.isCandidate) {
                        Text("Sobre el Candidato:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        Row(modifier = Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            InfoRow(Icons.Default.LocationOn, job.otherUserLocation ?: "Sin ubicación")
                            Spacer(Modifier.width(16.dp))
                            InfoRow(Icons.Default.Event, "Disponible: ${job.otherUserAvailableFrom ?: "Inmediata"}")
                        }
                        if (!job.otherUserPhone.isNullOrBlank()) {
                            // A null country code leaves a leading space before the number; the
                            // row is skipped when the phone is null or blank.
                            InfoRow(Icons.Default.Phone, "${job.otherUserCountryCode ?: ""} ${job.otherUserPhone}")
                        }
                        Text(job.otherUserBio ?: "Sin biografía", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface)
                        
                        if (job.otherUserSkills.isNotEmpty()) {
                            Spacer(Modifier.height(12.dp))
                            Text("Habilidades:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                job.otherUserSkills.forEach { skill ->
                                    SkillChip(skill, true)
                                }
                            }
                        }

                        if (job.otherUserExperiences.isNotEmpty()) {
                            Spacer(Modifier.height(12.dp))
                            Text("Experiencia:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            // Current entries come first, because true sorts above false in
                            // descending order. Within each group, entries are ordered by
                            // startDate descending by its natural order. With two current jobs and
                            // one past job, the two current ones come first, the later start ahead
                            // of the other.
                            job.otherUserExperiences
                                .sortedWith(compareByDescending<Experience> { it.isCurrent }.thenByDescending { it.startDate })
                                .forEach { exp ->
                                    ProfileDetailItem(exp.role, exp.company, exp.duration, Icons.Default.Business)
                                }
                        }

                        if (job.otherUserEducation.isNotEmpty()) {
                            Spacer(Modifier.height(12.dp))
                            Text("Educación:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            job.otherUserEducation
                                .sortedWith(compareByDescending<Education> { it.isCurrent }.thenByDescending { it.startDate })
                                .forEach { edu ->
                                    ProfileDetailItem(edu.degree, edu.institution, edu.duration, Icons.Default.School)
                                }
                        }
                    } else {
                        Text("Detalles de la Vacante:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        // Matched skills are drawn as green chips, then missing skills as red
                        // chips. Matched items are objects read through their skill field, while
                        // missing ones are plain strings.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            job.matchedSkills.forEach { skill ->
                                SkillChip(skill.skill, true)
                            }
                            job.missingSkills.forEach { skill ->
                                SkillChip(skill, false)
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        Text(job.description, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface)
                        
                        // Sección extra para ver info del Reclutador
                        if (!job.recruiterName.isNullOrBlank()) {
                            // This block appears only when recruiterName is non-blank. It reuses
                            // the other-user location, phone, bio, skills, experience and
                            // education fields as the recruiter's details, with its own fallbacks
                            // for the location and bio.
                            Spacer(Modifier.height(16.dp))
                            HorizontalDivider(thickness = 0.5.dp)
                            Spacer(Modifier.height(8.dp))
                            Text("Sobre el Reclutador (${job.recruiterName}):", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            
                            Row(modifier = Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                InfoRow(Icons.Default.LocationOn, job.otherUserLocation ?: "Ubicación corporativa")
                                if (!job.otherUserPhone.isNullOrBlank()) {
                                    Spacer(Modifier.width(16.dp))
                                    InfoRow(Icons.Default.Phone, "${job.otherUserCountryCode ?: ""} ${job.otherUserPhone}")
                                }
                            }
                            Text(job.otherUserBio ?: "Empresa líder en tecnología.", fontSize = 13.sp, color = Color.Gray)
                            
                            if (job.otherUserSkills.isNotEmpty()) {
                                Spacer(Modifier.height(12.dp))
                                Text("Habilidades:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                FlowRow(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    job.otherUserSkills.forEach { skill ->
                                        SkillChip(skill, true)
                                    }
                                }
                            }

                            if (job.otherUserExperiences.isNotEmpty()) {
                                Spacer(Modifier.height(8.dp))
                                Text("Experiencia del Reclutador:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                job.otherUserExperiences
                                    .sortedWith(compareByDescending<Experience> { it.isCurrent }.thenByDescending { it.startDate })
                                    .forEach { exp ->
                                        ProfileDetailItem(exp.role, exp.company, exp.duration, Icons.Default.Business)
                                    }
                            }

                            if (job.otherUserEducation.isNotEmpty()) {
                                Spacer(Modifier.height(8.dp))
                                Text("Educación:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                job.otherUserEducation
                                    .sortedWith(compareByDescending<Education> { it.isCurrent }.thenByDescending { it.startDate })
                                    .forEach { edu ->
                                        ProfileDetailItem(edu.degree, edu.institution, edu.duration, Icons.Default.School)
                                    }
                            }
                        }
                    }
                    
                    // The chat button is drawn only when a handler is given. MatchesScreen passes
                    // null when the match has no other user to talk to.
                    onChat?.let { action ->
                        Spacer(Modifier.height(16.dp))
                        // Passed straight to onClick, so the card runs no logic of its own before
                        // the caller's chat handler.
                        Button(
                            onClick = action,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(Color(0xFF6200EE))
                        ) {
                            Text(text = "Chat", color = Color.White)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A five-star picker plus a free-text comment. onSubmit receives the chosen star count and the
 * text as typed, without trimming. Its state sits inside the dialog, so when the caller drops the
 * dialog and opens it again, it starts from 0 stars and an empty comment.
 */
@Composable
fun ReviewDialog(targetName: String, onDismiss: () -> Unit, onSubmit: (Int, String) -> Unit) {
    // Zero means nothing is picked yet, and it is the value that keeps the send button disabled.
    var rating by remember { mutableStateOf(0) }
    var comment by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Calificar a $targetName", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Row {
                    (1..5).forEach { star ->
                        IconButton(onClick = { rating = star }) {
                            // Tapping star n sets the rating to n and fills stars 1 to n, so
                            // tapping 3 gives three filled stars and two outlines. A lower star
                            // can be tapped to lower the rating, but it cannot go back to 0.
                            Icon(
                                if (star <= rating) Icons.Default.Star else Icons.Default.StarBorder,
                                contentDescription = "$star estrellas",
                                tint = Color(0xFFFFB300)
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    label = { Text("Comentario") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            // A review needs at least one star.
            TextButton(onClick = { onSubmit(rating, comment) }, enabled = rating > 0) {
                Text("Enviar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}

/**
 * Draws five stars from a float rating rounded with roundToInt, followed by the review count. For
 * example, 3.4 gives three filled stars and 3.5 gives four. Values above 5 fill every star and
 * values below 0.5 fill none.
 */
@Composable
fun RatingBar(rating: Float, reviewCount: Int, starSize: Int = 14) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        (1..5).forEach { star ->
            Icon(
                if (star <= rating.roundToInt()) Icons.Default.Star else Icons.Default.StarBorder,
                contentDescription = null,
                modifier = Modifier.size(starSize.dp),
                tint = Color(0xFFFFB300)
            )
        }
        Spacer(Modifier.width(4.dp))
        // The count text is sized two points below the star size, for example 12 sp with the
        // default 14 dp stars.
        Text("(${reviewCount})", fontSize = (starSize - 2).sp, color = Color.Gray)
    }
}

/**
 * A small grey icon-and-text line used for location, availability and phone.
 */
@Composable
fun InfoRow(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 2.dp)) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.Gray)
        Spacer(Modifier.width(4.dp))
        Text(text, fontSize = 12.sp, color = Color.Gray)
    }
}

/**
 * A rounded tag whose background and text colour depend only on isMatched.
 */
@Composable
fun SkillChip(skill: String, isMatched: Boolean) {
    // Matched skills are green, missing ones red.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (isMatched) Color(0xFFE8F5E9) else Color(0xFFFFEBEE))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(skill, fontSize = 12.sp, color = if (isMatched) Color(0xFF2E7D32) else Color(0xFFC62828))
    }
}

/**
 * One experience or education entry: title in bold, then subtitle, then duration. The callers pass
 * role, company and duration for experience, and degree, institution and duration for education.
 */
@Composable
fun ProfileDetailItem(title: String, subtitle: String, duration: String, icon: ImageVector) {
    Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFF6200EE))
        Spacer(Modifier.width(8.dp))
        Column {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(subtitle, fontSize = 12.sp, color = Color.Gray)
            Text(duration, fontSize = 11.sp, color = Color.LightGray)
        }
    }
}

/**
 * Sends a review for the company, addressed by the job id. Any exception is caught and printed, so
 * the caller gets no result and the dialog has already closed.
 */
private suspend fun submitReviewById(
    api: AvodotApi,
    rating: Int,
    comment: String,
    job: Job
) {
    try {
        // Only the job id is passed as the target here; the other function passes the other user's
        // id instead.
        api.submitReview(stars = rating, comment = comment, id = job.id)
    } catch (e: Exception) {
        println("REVIEW_ERROR: ${e.message}")
    }
}

/**
 * Sends a review for the other person in the match, candidate or recruiter, by passing
 * job.otherUserId as freelancerId. Errors are printed in the same way as for company reviews.
 */
private suspend fun submitReviewByOtherUser(
    api: AvodotApi,
    rating: Int,
    comment: String,
    job: Job
) {
    try {
        api.submitReview(stars = rating, comment = comment, freelancerId = job.otherUserId)
    } catch (e: Exception) {
        println("REVIEW_ERROR: ${e.message}")
    }
}
