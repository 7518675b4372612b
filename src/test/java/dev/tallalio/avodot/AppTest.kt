package dev.tallalio.avodot

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.LoginRequest
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.auth.SessionManager
import dev.tallalio.avodot.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Base of the app tests: the backend stand-in on localhost, the app's api pointed at it through the
 * `avodot.api.url` setting, and MainActivity launched as a user opens the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule, because each test launches MainActivity itself through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    protected lateinit var backend: StubBackend.Started
    protected val store get() = backend.store
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Must run before launch(), so the app sees this test's backend url.
     */
    @Before fun startBackend() {
        backend = StubBackend.start()
        System.setProperty("avodot.api.url", backend.url)
    }

    /**
     * The activity is closed first, then Koin is stopped so the next app start can start it again,
     * and the backend goes last.
     */
    @After fun stopAll() {
        scenario?.close()
        stopKoin()
        backend.stop()
    }

    /** A verified account on the stand-in; returns its id. */
    fun account(email: String, role: UserRole, name: String = email.substringBefore('@'), title: String? = null): String =
        store.createAccount(email, PASSWORD, name, role, title)

    /** Logs in through the app's api and stores the session, as LoginScreen and App.kt do. */
    fun signIn(email: String, password: String = PASSWORD) {
        // Uses the app's own Koin graph, so the session is saved where the app will look for it.
        val koin = GlobalContext.get()
        val user = runBlocking { koin.get<AvodotApi>().login(LoginRequest(email, password)) }
        // The !! makes a refused or tokenless login fail the test here.
        koin.get<SessionManager>().saveSession(user.token!!, user.resource!!.id, user.resource!!.name, user.resource!!.role.name)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /**
     * Substring match: text inside a longer label also counts. Waits up to 20 s by default.
     */
    fun waitForText(text: String, timeoutMs: Long = 20_000) = compose.waitUntil(timeoutMs) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Clicks the first match, even when several nodes contain the text.
     */
    fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text, substring = true).onFirst().performClick()
    }

    companion object {
        const val PASSWORD = "secreto123"
    }
}
