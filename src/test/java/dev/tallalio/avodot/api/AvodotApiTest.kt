/*
 * Runs AvodotApi over real HTTP against a fresh stub backend. Its SessionManager is backed by an
 * in-memory Settings proxy. Each test creates an account directly in the stub's store and logs in
 * through the api. It then checks the requests the stub recorded, the exceptions the client raises
 * on refused answers, or what the event stream delivers.
 */
package dev.tallalio.avodot.api

import com.russhwolf.settings.Settings
import dev.tallalio.avodot.auth.SessionManager
import dev.tallalio.avodot.stub.SeenRequest
import dev.tallalio.avodot.stub.StubBackend
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

/** AvodotApi against the backend stand-in (stubs/backend). */
class AvodotApiTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own stub, session
     * and client.
     */
    private val stub = StubBackend.start()
    private val session = SessionManager(memorySettings())
    private val api = AvodotApi(createHttpClient(session), session, stub.url)

    @After fun stop() = stub.stop()

    private fun account() = stub.store.createAccount("ana@avodot.dev", "clave123", "Ana", UserRole.RECRUITER)

    private suspend fun logIn() {
        val r = api.login(LoginRequest("ana@avodot.dev", "clave123"))
        session.saveSession(r.token!!, r.resource!!.id, r.resource!!.name, r.resource!!.role.name)
    }

    @Test fun loginWithRightAndWrongPassword() = runBlocking<Unit> {
        val id = account()
        assertEquals(id, api.login(LoginRequest("ana@avodot.dev", "clave123")).resource?.id)
        // assertThrows takes a plain lambda, so the suspending call is wrapped in its own
        // runBlocking.
        val e = assertThrows(ClientRequestException::class.java) { runBlocking { api.login(LoginRequest("ana@avodot.dev", "otra")) } }
        assertEquals(401, e.response.status.value)
    }

    @Test fun bearerTokenOnlyOutsideAuthRoutes() = runBlocking<Unit> {
        val id = account()
        logIn()
        api.getResource(id)
        assertEquals(listOf(SeenRequest("POST", "/auth/login", null), SeenRequest("GET", "/resources/$id", "Bearer ${session.getToken()}")),
            stub.store.requests())
    }

    @Test fun refusedAnswerThrows() = runBlocking<Unit> {
        account()
        logIn()
        val job = Job("", "Android", "Avodot", "Kotlin y Compose", "Madrid")
        // The stub accepts the first two jobs. The third is refused, and the 403 shows up in the
        // ClientRequestException's message.
        repeat(2) { api.createJob(job) }
        val e = assertThrows(ClientRequestException::class.java) { runBlocking { api.createJob(job) } }
        assertTrue("403" in e.message.orEmpty())
    }

    @Test fun eventsSkipPingAndBadPayload() = runBlocking<Unit> {
        val id = account()
        logIn()
        // first() stops the stream from inside its collector; that must end the flow, not be swallowed.
        val next = async { api.subscribeToEvents(id).first() }
        // Polls every 20 ms until the stub has a listener for this user, so no push is sent before
        // the subscription exists.
        withTimeout(5_000) { while (!stub.store.listening(id)) delay(20) }
        stub.store.pushRaw(id, "{not json")
        stub.store.pushRaw(id, """{"type":"PING"}""")
        stub.store.push(id, AppEvent(AppEvent.Type.MATCH, userName = "Luis"))
        val event = withTimeout(5_000) { next.await() }
        // Only the third push may come out: the malformed payload and the PING must both be
        // skipped for first() to return MATCH.
        assertEquals(AppEvent.Type.MATCH to "Luis", event.type to event.userName)
    }
}

/** In-memory Settings for SessionManager. */
private fun memorySettings(): Settings {
    // One proxy handler serves every Settings method. Names starting with put store args[1] under
    // the key, and remove deletes it. Any other call is a read that returns the stored value, or
    // else the second argument as default: getString("k", "d") gives "d" until putString("k",
    // "x"), then "x".
    val values = HashMap<String, Any?>()
    return Proxy.newProxyInstance(Settings::class.java.classLoader, arrayOf(Settings::class.java)) { _, method, args ->
        when {
            method.name.startsWith("put") -> values.put(args[0] as String, args[1]).let { null }
            method.name == "remove" -> values.remove(args[0]).let { null }
            else -> values[args[0]] ?: args.getOrNull(1)
        }
    } as Settings
}
