/*
 * Builds the app's root Compose UI. App picks a light or dark Material theme and, after its first
 * composition, hands over to MainContent, which switches between the sign-in flow and the
 * signed-in tabs on a single isLoggedIn state. Services come from the current Koin scope. The auth
 * screens save the session and set isLoggedIn; a logout, a 401 from the initial load or a deeplink
 * re-reads or clears it. Effects keyed on isLoggedIn load the user and counters and keep a
 * retrying server event subscription that feeds badge counts, parsed CV and job data,
 * notifications and snackbars.
 */
package dev.tallalio.avodot

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.sp
import dev.tallalio.avodot.api.AppEvent
import dev.tallalio.avodot.api.AppVersion
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.CVParseResponse
import dev.tallalio.avodot.api.JobParseResponse
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.auth.SessionManager
import dev.tallalio.avodot.ui.AboutScreen
import dev.tallalio.avodot.ui.AppliedJobsScreen
import dev.tallalio.avodot.ui.ChatScreen
import dev.tallalio.avodot.ui.FeedScreen
import dev.tallalio.avodot.ui.LoginScreen
import dev.tallalio.avodot.ui.MatchesScreen
import dev.tallalio.avodot.ui.MessagesScreen
import dev.tallalio.avodot.ui.MyJobsScreen
import dev.tallalio.avodot.ui.NotificationManager
import dev.tallalio.avodot.ui.OtpVerificationScreen
import dev.tallalio.avodot.ui.PremiumScreen
import dev.tallalio.avodot.ui.ProfileScreen
import dev.tallalio.avodot.ui.RegisterScreen
import dev.tallalio.avodot.ui.StatsScreen
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.auth.authProvider
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope

/**
 * Root composable that owns the theme choice and delays the real content by one composition,
 * showing a spinner until then.
 */
@Composable
fun App() {
    println("APP_DEBUG: Inicializando App")
    val scope = currentKoinScope()
    val manager = remember(scope) { scope.get<SessionManager>() }

    // Starts false so the first frame shows only the progress indicator; the effect below flips it
    // once the composition has been applied.
    var isInitialized by remember { mutableStateOf(false) }
    // Seeded once from the stored preference. Later changes go through onThemeChanged, which
    // writes both this state and the manager so the choice persists.
    var isDark by remember { mutableStateOf(manager.isDarkMode) }

    // Keyed on Unit, so it runs once per App composition; MainContent is therefore composed from
    // the second frame on.
    LaunchedEffect(Unit) {
        println("APP_DEBUG:LaunchedEffect inicialización")
        isInitialized = true
    }

    MaterialTheme(
        colorScheme = if (isDark) {
            darkColorScheme(primary = Color(0xFFD0BCFF), secondary = Color(0xFFCCC2DC), tertiary = Color(0xFFEFB8C8))
        } else {
            lightColorScheme(primary = Color(0xFF6200EE), secondary = Color(0xFF03DAC6), tertiary = Color(0xFF018786))
        }
    ) {
        if (!isInitialized) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            // The callback updates the local state first, so the theme recomposes at once, then
            // stores the value in the session manager.
            MainContent(
                isDarkMode = isDark,
                onThemeChanged = { dark ->
                    isDark = dark
                    manager.isDarkMode = dark
                }
            )
        }
    }
}

/**
 * Holds all session and navigation state as local Compose state. The screens receive only the api,
 * ids and callbacks that write back into this state.
 */
@Composable
fun MainContent(isDarkMode: Boolean, onThemeChanged: (Boolean) -> Unit) {
    println("APP_DEBUG: Cargando MainContent")
    val scope = currentKoinScope()
    val koinManager = remember(scope) { scope.get<SessionManager>() }
    val api = remember(scope) { scope.get<AvodotApi>() }
    val httpClient = remember(scope) { scope.get<HttpClient>() }
    val notificationManager = remember(scope) { scope.get<NotificationManager>() }

    // Single switch between the auth flow and the main UI; many remember blocks below are keyed on
    // it, so flipping it resets them.
    var isLoggedIn by remember { mutableStateOf(koinManager.isLogged) }
    // Keyed on isLoggedIn, so a logout starts at the login screen and a login at the feed, with
    // nothing held from the previous session.
    var authScreen by remember(isLoggedIn) { mutableStateOf<AuthScreen>(AuthScreen.Login) }
    var currentScreen by remember(isLoggedIn) { mutableStateOf<Screen>(Screen.Feed) }
    // Set together by startChat and checked together before ChatScreen, so the name is non-null
    // whenever the id is.
    var activeChatUserId by remember(isLoggedIn) { mutableStateOf<String?>(null) }
    var activeChatUserName by remember(isLoggedIn) { mutableStateOf<String?>(null) }
    
    // Not keyed on isLoggedIn, so after a new login it keeps the old value until syncCounters
    // returns and overwrites it.
    var matchCount by remember { mutableStateOf(0) }
    var unreadMessagesCount by remember { mutableStateOf(0) }
    // Filled by CV_PARSED and JOB_PARSED events and handed to Profile and MyJobs as initial data;
    // those screens clear it through their callbacks so it is shown once.
    var lastParsedCV by remember(isLoggedIn) { mutableStateOf<CVParseResponse?>(null) }
    var lastParsedJob by remember(isLoggedIn) { mutableStateOf<JobParseResponse?>(null) }

    // Reset to null on each session change; the load effect fetches it only while null, and
    // ProfileScreen's onUpdate replaces it.
    var currentUser by remember(isLoggedIn) { mutableStateOf<Resource?>(null) }
    var latestVersion by remember { mutableStateOf<AppVersion?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Composition-scoped coroutines used for per-event work, so they outlive a single
    // event-collection attempt but end when MainContent leaves composition.
    val scopeCoroutine = rememberCoroutineScope()
    // Re-read from the session manager on every recomposition, so after saveSession the next
    // composition sees the new id before the isLoggedIn effects run. Without a session it is empty
    // and both effects skip their work.
    val userId = koinManager.userId ?: ""

    // ESCUCHAR DEEPLINKS
    LaunchedEffect(Unit) {
        // Each emitted uri only triggers a fresh read of the stored session. Setting isLoggedIn to
        // the value it already holds does not restart the keyed effects.
        DeeplinkManager.deeplinkFlow.collect { uri ->
            println("APP_DEBUG: Deeplink recibido en App: $uri")
            isLoggedIn = koinManager.isLogged
        }
    }

    // CHECK DE ACTUALIZACIONES AL INICIAR
    LaunchedEffect(Unit) {
        // Runs once per MainContent composition. latestVersion is set only when the server reports
        // a higher versionCode than the platform's, e.g. 31 against 30; equal or lower codes or
        // any failure leave it null.
        try {
            val release = api.getAppVersion()
            if (release.versionCode > getPlatform().versionCode) {
                latestVersion = release
            }
        } catch (e: Exception) {
            println("UPDATE_CHECK_ERROR: ${e.message}")
        }
    }

    println("APP_DEBUG: User ID actual: $userId - Logged: $isLoggedIn")

    // Only a ClientRequestException with status 401 clears the stored session and returns to the
    // login screen; any other exception is only logged.
    val handleAuthError = remember(koinManager) {
        { e: Exception ->
            println("AUTH_DEBUG: Error detectado - ${e.message}")
            if (e is ClientRequestException && e.response.status == HttpStatusCode.Unauthorized) {
                println("AUTH_DEBUG: 401 Detectado. Limpiando sesión.")
                koinManager.clearSession()
                isLoggedIn = false
            }
        }
    }

    // Keyed on isLoggedIn, so this runs again after each login. A logout cancels it if it is still
    // in flight. Every session change (login, logout, a 401, a deeplink's new activity) passes here,
    // so the client's cached token is dropped and the next request sends the stored one, or none.
    LaunchedEffect(isLoggedIn) {
        httpClient.authProvider<BearerAuthProvider>()?.clearToken()
        if (isLoggedIn && userId.isNotEmpty()) {
            println("APP_DEBUG: Intentando cargar datos iniciales")
            try { 
                // Skipped when the user is already loaded, so a restart of this effect fetches
                // only the counters again.
                if (currentUser == null) currentUser = api.getResource(userId) 
                val stats = api.syncCounters()
                println("APP_DEBUG: Contadores sincronizados: ${stats.unseenMatchesCount} matches, ${stats.unreadCount} msgs")
                matchCount = stats.unseenMatchesCount
                unreadMessagesCount = stats.unreadCount
            } catch (e: Exception) { 
                // Rethrown so a logout that cancels this effect stops it instead of passing the
                // cancellation to handleAuthError.
                if (e is CancellationException) throw e
                println("APP_DEBUG: Error en carga inicial: ${e.message}")
                handleAuthError(e) 
            }
        }
    }

    // Keyed on the current screen, so it runs each time the user switches tabs, and acts only when
    // the Matches tab is selected.
    LaunchedEffect(currentScreen) {
        if (currentScreen is Screen.Matches && isLoggedIn) {
            // The badge is zeroed only after the server accepts the call; a failure is ignored and
            // the count stays as it was.
            try { api.markMatchesAsSeen(); matchCount = 0 } catch (e: Exception) { }
        }
    }

    // EFECTO: Listener de Eventos Unificado / Secuencial
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn && userId.isNotEmpty()) {
            // Retry loop: when the event flow ends normally or throws, it waits five seconds and
            // subscribes again. It stops only when the effect is cancelled by an isLoggedIn change
            // or by leaving composition.
            while (true) {
                println("SSE_DEBUG: Iniciando/Reintentando suscripción SSE para $userId")
                try {
                    api.subscribeToEvents(userId).collect { event ->
                        println("SSE_EVENT: Recibido tipo ${event.type}")
                        // Each event is handled in its own coroutine because showSnackbar suspends
                        // until the snackbar is dismissed; doing that inline would hold back
                        // collection of the next events.
                        scopeCoroutine.launch {
                            when (event.type) {
                                // Events with no message payload are dropped. A message bumps the
                                // unread badge, posts a system notification keyed by the sender id
                                // with an empty body when the text is null, then shows a snackbar.
                                AppEvent.Type.MESSAGE -> {
                                    event.message?.let { msg ->
                                        unreadMessagesCount++
                                        notificationManager.showNotification(msg.senderName, msg.text ?: "", msg.senderId)
                                        snackbarHostState.showSnackbar("Nuevo mensaje", actionLabel = "VER")
                                    }
                                }
                                // Needs the matched user's name; without it nothing happens. The
                                // notification is posted with an empty id.
                                AppEvent.Type.MATCH -> {
                                    event.userName?.let { name ->
                                        matchCount++
                                        val body = "¡Hubo un match con $name!"
                                        notificationManager.showNotification("¡Nuevo Match! ✨", body, "")
                                        snackbarHostState.showSnackbar(body, actionLabel = "VER")
                                    }
                                }
                                // Stores the parsed CV for ProfileScreen to pick up; a CV_PARSED
                                // event without data is ignored.
                                AppEvent.Type.CV_PARSED -> {
                                    event.data?.let { 
                                        lastParsedCV = it
                                        snackbarHostState.showSnackbar("CV Analizado ✅", actionLabel = "VER")
                                    }
                                }
                                // Stores the parsed job for MyJobsScreen to pick up; a JOB_PARSED
                                // event without job data is ignored.
                                AppEvent.Type.JOB_PARSED -> {
                                    event.jobData?.let { 
                                        lastParsedJob = it
                                        snackbarHostState.showSnackbar("Vacante Analizada ✅", actionLabel = "VER")
                                    }
                                }
                                AppEvent.Type.ERROR -> {
                                    snackbarHostState.showSnackbar("Error: ${event.errorData?.message}", actionLabel = "CERRAR")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so logging out ends the loop; every other failure
                    // falls through to the delay and a new subscription.
                    if (e is CancellationException) throw e
                    println("SSE_ERROR: ${e.message}. Reintentando en 5s...")
                }
                delay(5000) // Backoff simple
            }
        }
    }

    // Signed-out branch: authScreen alone chooses between login, registration and OTP
    // verification, and each screen moves to the others through its callbacks.
    if (!isLoggedIn) {
        println("APP_DEBUG: Mostrando pantalla Auth")
        when (val state = authScreen) {
            is AuthScreen.Login -> LoginScreen(api, { user, token, role -> 
                println("APP_DEBUG: Login exitoso para ${user.email} con rol $role")
                // The session is saved before isLoggedIn flips, so the recomposition it triggers
                // already reads the new user id and role.
                koinManager.saveSession(token, user.id, user.name, role); isLoggedIn = true 
            }, { authScreen = AuthScreen.Register }, { userId -> authScreen = AuthScreen.VerifyOtp(userId) })
            is AuthScreen.Register -> RegisterScreen(api, { _, _ -> }, { userId -> authScreen = AuthScreen.VerifyOtp(userId) }, { authScreen = AuthScreen.Login })
            is AuthScreen.VerifyOtp -> OtpVerificationScreen(api, state.userId, { user, token -> koinManager.saveSession(token, user.id, user.name, user.role.name); isLoggedIn = true }, { authScreen = AuthScreen.Login })
        }
    } else {
        // Opening a chat only sets the chat user; the check below then shows ChatScreen in place
        // of the whole scaffold, bottom bar included.
        val startChat = { id: String, name: String -> activeChatUserId = id; activeChatUserName = name }
        if (activeChatUserId != null) {
            println("APP_DEBUG: Mostrando Chat")
            // Back clears only the id, which is enough to return to the tab that was selected,
            // since currentScreen was left unchanged.
            ChatScreen(api, userId, activeChatUserId!!, activeChatUserName!!, onBack = { activeChatUserId = null })
        }
        else {
            println("APP_DEBUG: Mostrando Navegación Principal - Pantalla actual: ${currentScreen.route}")
            Scaffold(
                snackbarHost = { SnackbarHost(snackbarHostState) },
                bottomBar = {
                    NavigationBar(
                        modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                        containerColor = MaterialTheme.colorScheme.surface,
                        tonalElevation = 8.dp
                    ) {
                        // Read from the stored session at each composition of the bar, so the
                        // items follow the role saved at login.
                        val role = koinManager.userRole
                        val baseItems = mutableListOf<Screen>(Screen.Feed, Screen.Matches, Screen.Messages)
                        
                        // Role strings are compared exactly: RECRUITER adds MyJobs, CANDIDATE adds
                        // Applied, and any other value adds neither, giving five items instead of
                        // six.
                        if (role == "RECRUITER") {
                            baseItems.add(Screen.MyJobs)
                        } else if (role == "CANDIDATE") {
                            baseItems.add(Screen.Applied)
                        }
                        
                        // Stats and Profile always come last; Premium and About are never in the
                        // bar and are reached only through screen callbacks.
                        baseItems.add(Screen.Stats)
                        baseItems.add(Screen.Profile)
                        
                        baseItems.forEach { item ->
                            NavigationBarItem(
                                selected = currentScreen == item,
                                onClick = { 
                                    println("APP_DEBUG: Click en menú: ${item.route}")
                                    currentScreen = item 
                                },
                                icon = {
                                    when (item) {
                                        is Screen.Matches -> {
                                            // The badge appears only for a positive count, so
                                            // zeroing matchCount on entering the tab also removes
                                            // it.
                                            if (matchCount > 0) {
                                                BadgedBox(badge = { Badge { Text(matchCount.toString()) } }) {
                                                    item.icon()
                                                }
                                            } else {
                                                item.icon()
                                            }
                                        }
                                        is Screen.Messages -> {
                                            if (unreadMessagesCount > 0) {
                                                BadgedBox(badge = { Badge(containerColor = Color.Red) { Text(unreadMessagesCount.toString(), color = Color.White) } }) {
                                                    item.icon()
                                                }
                                            } else {
                                                item.icon()
                                            }
                                        }
                                        else -> item.icon()
                                    }
                                },
                                label = { Text(item.label, fontWeight = FontWeight.Bold, fontSize = 10.sp, softWrap = false, maxLines = 1) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = Color(0xFF6200EE),
                                    selectedTextColor = Color(0xFF6200EE)
                                )
                            )
                        }
                    }
                }
            ) { padding ->
                Box(Modifier.padding(padding)) {
                    // False until the user resource has loaded, so screens that gate premium
                    // features treat a fresh session as non-premium at first.
                    val isPremium = currentUser?.isPremium ?: false
                    when (currentScreen) {
                        is Screen.Feed -> FeedScreen(api, userId, isPremium, onNavigateToChat = { rid, name -> startChat(rid, name) }, onNavigateToPremium = { currentScreen = Screen.Premium })
                        is Screen.Matches -> MatchesScreen(api, userId, onNavigateToChat = { rid, name -> startChat(rid, name) })
                        is Screen.Messages -> MessagesScreen(api, onNavigateToChat = { rid, name -> startChat(rid, name) })
                        is Screen.Applied -> AppliedJobsScreen(api, onNavigateToChat = { rid, name -> startChat(rid, name) })
                        is Screen.MyJobs -> MyJobsScreen(
                            api, isPremium, 
                            onNavigateToChat = { rid, name -> startChat(rid, name) },
                            onNavigateToPremium = { currentScreen = Screen.Premium },
                            initialParsedJob = lastParsedJob,
                            onClearParsedJob = { lastParsedJob = null }
                        )
                        is Screen.Profile -> ProfileScreen(
                            api, userId, isPremium, isDarkMode, onThemeChanged,
                            onLogout = {
                                println("APP_DEBUG: Logout solicitado")
                                koinManager.clearSession(); isLoggedIn = false
                            },
                            onUpdate = { updated -> currentUser = updated },
                            onNavigateToPremium = { currentScreen = Screen.Premium },
                            onNavigateToAbout = { currentScreen = Screen.About },
                            initialCV = lastParsedCV,
                            onClearInitialCV = { lastParsedCV = null }
                        )
                        is Screen.Premium -> PremiumScreen(api, onBack = { currentScreen = Screen.Profile })
                        is Screen.Stats -> {
                            // Any stored role other than RECRUITER, including a missing one, is
                            // shown as CANDIDATE statistics.
                            val userRole = if (koinManager.userRole == "RECRUITER") UserRole.RECRUITER else UserRole.CANDIDATE
                            StatsScreen(api, userRole, isPremium, onNavigateToPremium = { currentScreen = Screen.Premium })
                        }
                        is Screen.About -> AboutScreen(
                            api, userId, "3.1.0",
                            latestVersion = latestVersion,
                            onLogout = { koinManager.clearSession(); isLoggedIn = false },
                            onBack = { currentScreen = Screen.Profile }
                        )
                    }
                }
            }
        }
    }
}
