/*
 * Builds the statistics screen. It fetches a UserStats snapshot from the api on first composition
 * and again on each refresh tap. It then shows a spinner, an error line, or a scrollable column
 * whose sections depend on the user role. StatsScreen keeps all mutable state: loading, the loaded
 * stats, the report text, and the flags for two dialogs. The other composables are stateless and
 * only render values passed in. PremiumAnalysisCard reports the button tap through onGenerate, and
 * StatsScreen decides whether to build a report from the loaded stats or to open the premium
 * invitation.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Swipe
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.TipsAndUpdates
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.JobStat
import dev.tallalio.avodot.api.StatFunnel
import dev.tallalio.avodot.api.StatSummary
import dev.tallalio.avodot.api.TopSkill
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.api.UserStats
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the screen state and a small state machine. While isLoading is true the spinner shows; a
 * null stats shows the error text; otherwise the role-specific content shows. The premium
 * invitation dialog and the generating dialog are drawn after the Scaffold, so they can appear
 * over whichever branch is current.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatsScreen(
    api: AvodotApi,
    userRole: UserRole,
    isPremium: Boolean,
    onNavigateToPremium: () -> Unit
) {
    // Null means nothing has loaded yet or the first load failed. A failed refresh leaves the
    // earlier value in place, so the screen keeps showing the old numbers rather than the error
    // text.
    var stats by remember { mutableStateOf<UserStats?>(null) }
    // Starts as true so the first frame shows the spinner before LaunchedEffect runs, instead of
    // the error branch that a null stats would otherwise select.
    var isLoading by remember { mutableStateOf(true) }
    // Once set, this stays true for as long as the screen remains in composition; later
    // generations only replace reportText.
    var showReport by remember { mutableStateOf(false) }
    var reportText by remember { mutableStateOf("") }
    // Controls the progress dialog that blocks the screen while the report coroutine runs.
    var showGenerating by remember { mutableStateOf(false) }
    var showPremiumInvitation by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Each call launches its own coroutine in the composition scope, so the work is cancelled when
    // the screen leaves composition. Calls are not deduplicated: repeated refresh taps start
    // separate requests, and whichever finishes last writes stats.
    fun loadStats() {
        scope.launch {
            try {
                isLoading = true
                stats = api.getStats()
            } catch (e: Exception) {
                // The failure is written to standard output and otherwise swallowed; the finally
                // block still clears isLoading, which selects the error branch when stats is still
                // null.
                println("STATS_ERROR: ${e.message}")
            } finally {
                isLoading = false
            }
        }
    }

    // Keyed on Unit, so the initial load runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        loadStats()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Estadísticas", fontWeight = FontWeight.Bold)
                },
                actions = {
                    IconButton(onClick = { loadStats() }) {
                        Icon(Icons.Default.Refresh, "Actualizar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { padding ->
        if (isLoading) {
            // Applying the Scaffold padding keeps the spinner and error text clear of the top app
            // bar.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF6200EE))
            }
        } else if (stats == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No se pudieron cargar las estadísticas.", color = Color.Gray)
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Null stats or a null summary count as zero swipes. For example, totalSwipes 0
                // gives hasData false, which disables the report button for premium users.
                val hasData = (stats?.summary?.totalSwipes ?: 0) > 0
                PremiumAnalysisCard(
                    isPremium = isPremium, 
                    userRole = userRole, 
                    hasData = hasData,
                    onGenerate = { 
                        if (isPremium) {
                            // Premium path: show the progress dialog, wait, build the text, show
                            // the report section, then hide the dialog.
                            scope.launch {
                                showGenerating = true
                                // Keeps the progress dialog on screen for two seconds before the
                                // report text is set.
                                delay(2000)

                                // The report is built locally from the already loaded stats.
                                val summary = stats?.summary
                                // The candidate text reads swipe and match counts, and the other
                                // role reads active jobs and total matches, each defaulting to 0.
                                // For example, 12 swipes and 3 matches produce a sentence starting
                                // "Con 12 swipes y 3 matches".
                                reportText = if (userRole == UserRole.CANDIDATE) {
                                    "Con ${summary?.totalSwipes ?: 0} swipes y ${summary?.matchesCount ?: 0} matches, enfoca tu perfil en las habilidades más demandadas para aumentar tus coincidencias."
                                } else {
                                    "Tus ${summary?.activeJobsCount ?: 0} vacantes suman ${summary?.totalMatches ?: 0} matches. Ajusta requisitos y beneficios para atraer a más candidatos."
                                }
                                showReport = true
                                
                                showGenerating = false
                            }
                        } else {
                            // Non-premium users reach this branch even without data, because
                            // PremiumAnalysisCard keeps the button enabled whenever isPremium is
                            // false.
                            showPremiumInvitation = true
                        }
                    }
                )

                if (showReport) {
                    AiReportSection(reportText)
                }

                Text("Resumen de Actividad", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                
                // Any role other than CANDIDATE takes the recruiter branch.
                if (userRole == UserRole.CANDIDATE) {
                    // Requires summary to be non-null whenever stats has loaded; the non-null
                    // assertion throws if it is absent.
                    CandidateSummary(stats?.summary!!)
                    
                    Spacer(Modifier.height(8.dp))
                    Text("Embudo de Conversión", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    // A missing funnel is replaced with a default-constructed StatFunnel, so the
                    // funnel section is always drawn for candidates.
                    ConversionFunnel(stats?.funnel ?: StatFunnel())
                    
                    // The header and chart appear only for a non-empty list, and this check is
                    // what makes the assertion passed to SkillsChart hold.
                    if (!stats?.topSkills.isNullOrEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Text("Top Skills Demandadas", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        Text("Basado en los empleos que te interesaron.", fontSize = 12.sp, color = Color.Gray)
                        SkillsChart(stats?.topSkills!!)
                    }
                } else {
                    RecruiterSummary(stats?.summary!!)
                    // Recruiters see the per-job section only when at least one JobStat is
                    // present.
                    if (!stats?.jobStats.isNullOrEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Text("Rendimiento por Vacante", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        // Every job card is composed inside the scrolling Column rather than a
                        // lazy list, so all of them are laid out at once.
                        stats?.jobStats?.forEach { stat ->
                            JobStatCard(stat)
                        }
                    }
                }
                
                // Gives the end of the scroll area extra space beyond the Column's own 16 dp
                // padding.
                Spacer(Modifier.height(32.dp))
            }
        }
    }

    // onUpgrade hands navigation to the caller and leaves showPremiumInvitation unchanged; only
    // onDismiss clears it.
    if (showPremiumInvitation) {
        PremiumInvitationDialog(
            feature = "Análisis Predictivo con IA",
            onDismiss = { showPremiumInvitation = false },
            onUpgrade = onNavigateToPremium
        )
    }

    if (showGenerating) {
        // The empty onDismissRequest and empty confirmButton leave the user no way to close this
        // dialog; it disappears only when the report coroutine sets showGenerating back to false.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {},
            title = {
                Text("IA Analizando tu perfil", fontWeight = FontWeight.Bold)
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = Color(0xFF6200EE))
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "Estamos cruzando tus datos con las tendencias de mercado para darte el mejor consejo...",
                        textAlign = TextAlign.Center,
                        fontSize = 12.sp,
                        color = Color.Gray
                    )
                }
            }
        )
    }
}

/**
 * Renders the report promotion card. isPremium switches between a filled palette with white text
 * and a pale palette with coloured text, and userRole only selects the description sentence. The
 * card keeps no state and forwards the button tap unchanged.
 */
@Composable
fun PremiumAnalysisCard(isPremium: Boolean, userRole: UserRole, hasData: Boolean, onGenerate: () -> Unit) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = if (isPremium) Color(0xFF6200EE) else Color(0xFFF3E5F5)
        )
    ) {
        Column(Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.AutoAwesome, 
                    null, 
                    modifier = Modifier.size(24.dp), 
                    tint = if (isPremium) Color.White else Color(0xFF6200EE)
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    "Análisis Predictivo 2026", 
                    fontWeight = FontWeight.Black, 
                    fontSize = 16.sp, 
                    color = if (isPremium) Color.White else Color(0xFF6200EE)
                )
            }

            Spacer(Modifier.height(12.dp))
            
            Text(
                text = if (userRole == UserRole.CANDIDATE) 
                    "Analiza tu perfil contra las tendencias reales de las empresas y obtén una hoja de ruta para maximizar tus matches."
                else 
                    "Descubre por qué los candidatos están aceptando o rechazando tus vacantes y optimiza tu competitividad.",
                fontSize = 13.sp,
                color = if (isPremium) Color.White.copy(alpha = 0.8f) else Color.Gray
            )

            Spacer(Modifier.height(20.dp))

            // The enabled rule is hasData || !isPremium. Non-premium users can always tap, so they
            // reach the upgrade prompt; premium users can tap only once there is data. A premium
            // user with zero swipes therefore sees a disabled button.
            Button(
                onClick = onGenerate,
                modifier = Modifier.fillMaxWidth(),
                enabled = hasData || !isPremium,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isPremium) Color.White else Color(0xFF6200EE),
                    contentColor = if (isPremium) Color(0xFF6200EE) else Color.White
                )
            ) {
                // The label is chosen in priority order: the premium check wins over the data
                // check, so a non-premium user without data still sees the unlock text.
                Text(
                    text = if (!isPremium) "DESBLOQUEAR CON PREMIUM" 
                           else if (!hasData) "SIN DATOS SUFICIENTES"
                           else "GENERAR REPORTE IA", 
                    fontWeight = FontWeight.Bold, 
                    fontSize = 13.sp
                )
            }

            // The hint appears only in the premium-without-data case, which is why its white text
            // can rely on the filled premium background.
            if (!hasData && isPremium) {
                Text(
                    "Realiza más swipes para que la IA pueda aprender de tus gustos.",
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Shows the generated recommendation text in a green bordered panel under a fixed heading. The
 * text is rendered as given, with no truncation or line limit.
 */
@Composable
fun AiReportSection(report: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFFE8F5E9),
        border = BorderStroke(1.dp, Color(0xFF4CAF50).copy(alpha = 0.3f))
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.TipsAndUpdates, 
                    null, 
                    modifier = Modifier.size(20.dp), 
                    tint = Color(0xFF2E7D32)
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    "Recomendación de la IA", 
                    color = Color(0xFF2E7D32), 
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = report, 
                fontSize = 13.sp, 
                color = Color.DarkGray,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Emits two rows of two cards without a wrapping container, so they become separate children of
 * the caller's Column. Its 24 dp spacing adds to the second row's 12 dp top padding, giving a 36
 * dp gap between the rows. Modifier.weight(1f) on each card splits each row evenly.
 */
@Composable
fun CandidateSummary(summary: StatSummary) {
    Row(
        modifier = Modifier.fillMaxWidth(), 
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        StatCard(
            title = "Matches",
            value = summary.matchesCount.toString(),
            icon = Icons.Default.Favorite,
            color = Color(0xFFE91E63),
            modifier = Modifier.weight(1f)
        )
        StatCard(
            title = "Interesados", 
            value = summary.likesReceived.toString(), 
            icon = Icons.Default.Visibility, 
            color = Color(0xFF2196F3), 
            modifier = Modifier.weight(1f)
        )
    }
    
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        StatCard(
            title = "Likes", 
            value = summary.likesSent.toString(), 
            icon = Icons.Default.ThumbUp, 
            color = Color(0xFF4CAF50), 
            modifier = Modifier.weight(1f)
        )
        StatCard(
            title = "Total Swipes", 
            value = summary.totalSwipes.toString(), 
            icon = Icons.Default.Swipe, 
            color = Color(0xFFFF9800), 
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Lays out the recruiter figures as two equal-width cards (active jobs and total matches) followed
 * by a full-width banner for total applicants. Like CandidateSummary, it emits siblings into the
 * caller's Column, so the banner sits 24 + 12 = 36 dp below the cards.
 */
@Composable
fun RecruiterSummary(summary: StatSummary) {
    Row(
        modifier = Modifier.fillMaxWidth(), 
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        StatCard(
            title = "Vacantes", 
            value = summary.activeJobsCount.toString(), 
            icon = Icons.Default.Work, 
            color = Color(0xFF6200EE), 
            modifier = Modifier.weight(1f)
        )
        StatCard(
            title = "Matches", 
            value = summary.totalMatches.toString(), 
            icon = Icons.Default.Favorite, 
            color = Color(0xFFE91E63), 
            modifier = Modifier.weight(1f)
        )
    }
    
    Surface(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFFE8F5E9)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Groups, null, tint = Color(0xFF2E7D32))
            Spacer(Modifier.width(16.dp))
            Column {
                Text("Total Candidatos Interesados", fontSize = 12.sp, color = Color(0xFF2E7D32))
                Text(summary.totalApplicants.toString(), fontSize = 24.sp, fontWeight = FontWeight.Black, color = Color(0xFF2E7D32))
            }
        }
    }
}

/**
 * Shows one figure with its caption. The caller supplies the modifier, which is how the summary
 * rows pass Modifier.weight. The icon uses the given colour at 70% alpha, while the card itself is
 * always white.
 */
@Composable
fun StatCard(title: String, value: String, icon: ImageVector, color: Color, modifier: Modifier = Modifier) {
    ElevatedCard(
        modifier = modifier, 
        shape = RoundedCornerShape(16.dp), 
        colors = CardDefaults.elevatedCardColors(
            containerColor = Color.White
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Icon(icon, null, tint = color.copy(alpha = 0.7f), modifier = Modifier.size(20.dp))
            Spacer(Modifier.height(12.dp))
            Text(value, fontWeight = FontWeight.Black, fontSize = 24.sp)
            Text(title, fontSize = 12.sp, color = Color.Gray, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Draws the three funnel steps at fixed widths of 100%, 80% and 60% of the available width, so bar
 * length does not follow the counts. The match rate is printed only when likes is above zero,
 * which avoids dividing by zero.
 */
@Composable
fun ConversionFunnel(funnel: StatFunnel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        FunnelStep(
            label = "Swipes Realizados",
            value = funnel.swipes,
            color = Color(0xFFBDBDBD),
            widthPercent = 1.0f
        )
        Icon(Icons.Default.KeyboardArrowDown, null, tint = Color.LightGray)
        FunnelStep(
            label = "Likes Enviados",
            value = funnel.likes,
            color = Color(0xFF81C784),
            widthPercent = 0.8f
        )
        Icon(Icons.Default.KeyboardArrowDown, null, tint = Color.LightGray)
        FunnelStep(
            label = "Matches Mutuos",
            value = funnel.matches,
            color = Color(0xFF6200EE),
            widthPercent = 0.6f
        )
        
        if (funnel.likes > 0) {
            // The float division keeps the fraction before toInt truncates it. For example, 4
            // matches out of 15 likes gives 26.67, which is shown as 26%.
            val rate = (funnel.matches.toFloat() / funnel.likes * 100).toInt()
            Text(
                "Tasa de Match: $rate%", 
                modifier = Modifier.padding(top = 8.dp), 
                color = Color(0xFF6200EE), 
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * widthPercent is a fraction of the parent's width, and the Column centres each step. The given
 * colour is used at 10% alpha for the fill and 30% for the border, with the label and value pushed
 * to opposite ends.
 */
@Composable
fun FunnelStep(label: String, value: Int, color: Color, widthPercent: Float) {
    Surface(
        modifier = Modifier.fillMaxWidth(widthPercent).height(50.dp),
        shape = RoundedCornerShape(8.dp),
        color = color.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, color.copy(alpha = 0.3f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(label, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Text(value.toString(), fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * Draws one horizontal bar per skill, scaled against the largest count in the list. Each row has a
 * fixed 100 dp label column, a bar that takes the remaining width, and a 30 dp count column.
 */
@Composable
fun SkillsChart(skills: List<TopSkill>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp), 
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The fallback of 1 applies only to an empty list, where no rows are drawn anyway.
        val maxCount = skills.maxOfOrNull { it.count } ?: 1
        skills.forEach { skill ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Long skill names are cut to a single line within the fixed 100 dp label width,
                // so the bars stay aligned.
                Text(
                    skill.name.uppercase(), 
                    modifier = Modifier.width(100.dp), 
                    fontSize = 11.sp, 
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // weight(1f) gives the track whatever width remains after the 100 dp label and the
                // 30 dp count, and clip rounds the inner bar as well.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(20.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFF5F5F5))
                ) {
                    // For example, with counts 8 and 2 the bars fill 1.0 and 0.25 of the track.
                    val progress = skill.count.toFloat() / maxCount
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress)
                            .fillMaxHeight()
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color(0xFF9575CD), Color(0xFF6200EE))
                                )
                            )
                    )
                }
                Text(
                    text = "${skill.count}", 
                    modifier = Modifier.width(30.dp).padding(start = 8.dp), 
                    fontSize = 12.sp, 
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}

/**
 * Shows one job's title and applicant count on the left, which takes the remaining width, and a
 * pink badge with its match count on the right. The vertical padding spaces the consecutive cards
 * that StatsScreen emits in a loop.
 */
@Composable
fun JobStatCard(stat: JobStat) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(0.5.dp, Color.LightGray.copy(alpha = 0.5f))
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stat.title, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text("Interesados: ${stat.applicants}", fontSize = 12.sp, color = Color.Gray)
            }
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFFCE4EC)
            ) {
                Text(
                    text = "${stat.matches} matches", 
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), 
                    color = Color(0xFFC2185B), 
                    fontSize = 11.sp, 
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
