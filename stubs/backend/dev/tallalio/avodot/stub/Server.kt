// Backend stand-in for tests and the start command, NOT the real Avodot backend: a small Ktor (CIO)
// server with exactly the routes AvodotApi calls, over the in-memory Store.
// Tests: StubBackend.start() (free port) -> .port, .store, .stop().
// Start command (demo data, port 8080 unless given):
//   java -cp <test classpath> dev.tallalio.avodot.stub.StubBackend [port]
package dev.tallalio.avodot.stub

import dev.tallalio.avodot.api.AppEvent
import dev.tallalio.avodot.api.AppVersion
import dev.tallalio.avodot.api.JobDescResponse
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.JsonResponse
import dev.tallalio.avodot.api.PartialSearchAgent
import dev.tallalio.avodot.api.PayPalRequest
import dev.tallalio.avodot.api.SuggestBioRequest
import dev.tallalio.avodot.api.SuggestBioResponse
import dev.tallalio.avodot.api.UpdateProfileRequest
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.api.apiJson
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.origin
import io.ktor.server.request.contentType
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.sse.SSE
import io.ktor.server.sse.sse
import io.ktor.sse.ServerSentEvent
import io.ktor.util.AttributeKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

private val Caller = AttributeKey<String>("caller")
private val PING = apiJson.encodeToString(AppEvent("PING"))

/** The user id behind the request's bearer token (every route but the public ones has one). */
private val ApplicationCall.me: String get() = attributes[Caller]
private val ApplicationCall.id: String get() = parameters["id"]!!
/** This server's address as the client reached it, for the URLs it hands out. */
private val ApplicationCall.base: String get() = request.origin.let { "${it.scheme}://${it.serverHost}:${it.serverPort}" }
private val ApplicationCall.upload: Pair<String, String?>
    get() = request.contentType().withoutParameters().toString() to request.queryParameters["filename"]
private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content ?: ""

private fun isPublic(path: String) =
    path.startsWith("/auth/") || path == "/app/version" || path.startsWith("/files/") || path.startsWith("/paypal/approve/")

fun Application.stubModule(store: Store) {
    install(ContentNegotiation) { json(apiJson) }
    install(SSE)

    // Bearer token check (401 with WWW-Authenticate, as the client's refresh expects) and the
    // store's refusals turned into answers.
    intercept(ApplicationCallPipeline.Plugins) {
        val path = call.request.path()
        val authorization = call.request.headers[HttpHeaders.Authorization]
        store.record(SeenRequest(call.request.httpMethod.value, path, authorization))
        val user = authorization?.takeIf { it.startsWith("Bearer ") }?.let { store.userOfToken(it.removePrefix("Bearer ")) }
        if (user != null) call.attributes.put(Caller, user)
        if (user == null && !isPublic(path)) {
            call.response.header(HttpHeaders.WWWAuthenticate, "Bearer realm=\"avodot\"")
            call.respond(HttpStatusCode.Unauthorized, JsonResponse(success = false, message = "Token inválido o caducado"))
            return@intercept finish()
        }
        if (path.startsWith("/events/") && path.removePrefix("/events/") != user) {
            call.respond(HttpStatusCode.Forbidden, JsonResponse(success = false, message = "Solo puedes escuchar tus propios eventos"))
            return@intercept finish()
        }
        try {
            proceed()
        } catch (e: Refused) {
            val login = e.login
            if (login != null) call.respond(e.status, login) else call.respond(e.status, JsonResponse(success = false, message = e.message))
        }
    }

    routing {
        post("/auth/register") { call.respond(store.register(call.receive())) }
        post("/auth/verify-otp") { call.respond(store.verifyOtp(call.receive())) }
        post("/auth/login") { call.respond(store.login(call.receive())) }

        get("/resources/{id}") { call.respond(store.resource(call.id)) }
        put("/resources/{id}") { call.respond(store.updateProfile(call.me, call.id, call.receive())) }
        put("/resources/{id}/skills") {
            call.respond(store.updateProfile(call.me, call.id, UpdateProfileRequest(skills = call.receive<List<String>>())))
        }
        post("/resources/{id}/experiences") { call.respond(store.addExperience(call.me, call.id, call.receive())) }
        put("/experiences/{id}") { call.respond(store.changeExperience(call.me, call.id, call.receive())) }
        delete("/experiences/{id}") { call.respond(store.changeExperience(call.me, call.id, null)) }
        post("/resources/{id}/education") { call.respond(store.addEducation(call.me, call.id, call.receive())) }
        put("/education/{id}") { call.respond(store.changeEducation(call.me, call.id, call.receive())) }
        delete("/education/{id}") { call.respond(store.changeEducation(call.me, call.id, null)) }
        post("/resources/{id}/avatar") {
            val (type, name) = call.upload
            call.respond(store.setAvatar(call.me, call.id, call.receive(), type, name, call.base))
        }
        post("/uploads") {
            val (type, name) = call.upload
            call.respond(JsonResponse(success = true, url = store.saveFile(call.receive(), type, name, call.base)))
        }
        get("/files/{id}/{name}") { store.file(call.id).let { call.respondBytes(it.bytes, ContentType.parse(it.type)) } }

        get("/feed") { call.respond(store.feed(call.me)) }
        post("/swipes") { call.respond(store.swipe(call.me, call.receive())) }
        get("/matches") { call.respond(store.matches(call.me)) }
        post("/matches/seen") { store.markSeen(call.me); call.respond(JsonResponse(success = true)) }
        get("/jobs/applied") { call.respond(store.applied(call.me)) }
        get("/counters") { call.respond(store.counters(call.me)) }
        post("/reviews") { store.review(call.me, call.receive()); call.respond(JsonResponse(success = true)) }

        get("/conversations") { call.respond(store.conversations(call.me)) }
        get("/messages/{id}") { call.respond(store.conversation(call.me, call.id)) }
        post("/messages") { call.respond(store.sendMessage(call.me, call.receive())) }

        get("/jobs/mine") { call.respond(store.myJobs(call.me)) }
        post("/jobs") { call.respond(store.createJob(call.me, call.receive())) }
        put("/jobs/{id}") { call.respond(store.updateJob(call.me, call.id, call.receive())) }

        get("/search-agents") { call.respond(store.agents(call.me)) }
        post("/search-agents") { call.respond(store.createAgent(call.me, call.receive())) }
        patch("/search-agents/{id}") { call.respond(store.updateAgent(call.me, call.id, call.receive<PartialSearchAgent>())) }
        delete("/search-agents/{id}") { store.deleteAgent(call.me, call.id); call.respond(JsonResponse(success = true)) }

        post("/ai/suggest-bio") {
            val req = call.receive<SuggestBioRequest>()
            call.respond(SuggestBioResponse(suggestBio(req.title, req.skills.orEmpty())))
        }
        post("/ai/job-description") {
            val body = call.receive<JsonObject>()
            val skills = body["skills"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
            call.respond(JobDescResponse(jobDescription(body.text("title"), body.text("company"), skills)))
        }
        get("/ai/compatibility/{id}") { call.respond(store.compatibility(call.me, call.id)) }
        get("/ai/github-stats/{id}") { call.respond(githubStatsOf(store.resource(call.id))) }
        post("/ai/linkedin-sync") { call.respond(store.linkedInSync(call.me, call.receive<JsonObject>().text("profileText"))) }
        // Answered at once; the result follows on the uploader's event stream.
        post("/ai/parse-cv") {
            val cv = parseCvText(call.receive<ByteArray>().decodeToString())
            call.respond(JsonResponse(success = true, message = "Analizando tu CV"))
            store.push(call.me, if (cv != null) AppEvent(AppEvent.Type.CV_PARSED, data = cv)
                else AppEvent(AppEvent.Type.ERROR, errorData = JsonResponse(false, "No se pudo leer el CV: súbelo como texto")))
        }
        post("/ai/parse-job") {
            val job = parseJobText(call.receive<ByteArray>().decodeToString())
            call.respond(JsonResponse(success = true, message = "Analizando la vacante"))
            store.push(call.me, if (job != null) AppEvent(AppEvent.Type.JOB_PARSED, jobData = job)
                else AppEvent(AppEvent.Type.ERROR, errorData = JsonResponse(false, "No se pudo leer la vacante: súbela como texto")))
        }

        get("/stats") { call.respond(store.stats(call.me)) }
        get("/app/version") { call.respond(store.appVersion ?: AppVersion(4, "3.1.0", "${call.base}/downloads/avodot-3.1.0.apk")) }
        post("/paypal/order") { call.respond(store.createOrder(call.me, call.receive<PayPalRequest>().plan, call.base)) }
        get("/paypal/approve/{id}") { call.respondText(store.orderPage(call.id)) }

        // Every event pushed to this user, plus a PING every 15 s.
        sse("/events/{userId}") {
            val pings = flow { while (true) { delay(15_000); emit(PING) } }
            merge(store.stream(call.me), pings).collect { send(ServerSentEvent(data = it)) }
        }
    }
}

/** Demo data for the start command: a recruiter with two active jobs and a candidate. */
fun seedDemo(store: Store) {
    val recruiter = store.createAccount("reclutadora@avodot.dev", "avodot123", "Laura Gómez", UserRole.RECRUITER, "Tech Recruiter", "Madrid")
    store.createJob(recruiter, Job("", "Desarrollador/a Android", "Avodot Labs", "App de empleo con Kotlin y Jetpack Compose.", "Madrid",
        type = JobType.HYBRID, salaryMin = 35000, salaryMax = 45000,
        requirements = listOf(JobRequirement("Kotlin", 3), JobRequirement("Jetpack Compose", 1))))
    store.createJob(recruiter, Job("", "Backend Developer", "Avodot Labs", "APIs con Ktor y SQL.", "Remoto", salaryMin = 40000, salaryMax = 50000,
        requirements = listOf(JobRequirement("Kotlin", 2), JobRequirement("SQL", 2), JobRequirement("Docker", 1, mandatory = false))))
    val candidate = store.createAccount("candidato@avodot.dev", "avodot123", "Carlos Ruiz", UserRole.CANDIDATE, "Desarrollador Android", "Valencia")
    store.updateProfile(candidate, candidate, UpdateProfileRequest(bio = "Desarrollo apps Android desde 2019.",
        skills = listOf("Kotlin (4 años)", "Jetpack Compose (2 años)", "Git (5 años)")))
    println("Demo: reclutadora@avodot.dev / avodot123 (RECRUITER), candidato@avodot.dev / avodot123 (CANDIDATE)")
}

object StubBackend {
    class Started(private val server: EmbeddedServer<*, *>, val port: Int, val store: Store) {
        val url: String get() = "http://localhost:$port"
        fun stop() = server.stop(100, 1_000)
    }

    /** Starts on [port] (0 = a free one) without blocking. */
    fun start(port: Int = 0, store: Store = Store()): Started {
        val server = embeddedServer(CIO, port = port) { stubModule(store) }.start(wait = false)
        return Started(server, runBlocking { server.engine.resolvedConnectors().first().port }, store)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: 8080
        val store = Store()
        seedDemo(store)
        println("Avodot stub backend on http://localhost:$port")
        embeddedServer(CIO, port = port) { stubModule(store) }.start(wait = true)
    }
}
