/*
 * Wraps the backend's REST endpoints and its server-sent event stream around one Ktor client.
 * createHttpClient sets up that client with SSE, timeouts, JSON negotiation through apiJson, and
 * bearer auth that reads tokens from SessionManager. AvodotApi sends most endpoint methods through
 * four helpers: url builds the address, getJson handles GETs, send handles JSON bodies, and upload
 * handles raw bytes. Deletes and the bodiless matches/seen POST call the client directly.
 * subscribeToEvents opens the event stream and hands each session to subscribeToEventsSession,
 * which decodes with the same apiJson.
 */
package dev.tallalio.avodot.api

import dev.tallalio.avodot.auth.SessionManager

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.sse.SSE
import io.ktor.client.plugins.sse.sse
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.content.ByteArrayContent
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * One Json config is shared by response decoding and, through AvodotApi.json, by event decoding,
 * so both read payloads the same way.
 */
internal val apiJson = Json {
    // Fields the backend adds but the models lack are dropped instead of failing the whole decode.
    ignoreUnknownKeys = true
    // @JsonNames aliases on the models are not consulted, so only each property's main serial name
    // matches.
    useAlternativeNames = false
}

/**
 * Builds the client that AvodotApi is meant to receive; the Auth plugin reads from the
 * SessionManager passed here.
 */
fun createHttpClient(sessionManager: SessionManager) = HttpClient {
    // Non-2xx responses are raised as ResponseException subclasses (client errors for 4xx, server
    // errors for 5xx) instead of being returned for body decoding.
    expectSuccess = true
    
    // SSE Engine: Essencial para recebermos o stream de notificações em tempo real.
    install(SSE)

    // These limits apply to every request unless it overrides them, as the event stream does.
    install(HttpTimeout) {
        // Limite total de 30 segundos para a operação.
        requestTimeoutMillis = 30_000
        // Limite para estabelecer a conexão TCP.
        connectTimeoutMillis = 10_000
        // Limite para o tráfego de dados uma vez estabelecido.
        socketTimeoutMillis = 30_000
    }

    // send sets the JSON content type so that this converter handles outgoing bodies.
    install(ContentNegotiation) {
        json(apiJson)
    }

    // Bearer tokens are kept by the plugin; the session manager is only asked when the plugin
    // loads or refreshes them.
    install(Auth) {
        bearer {
            loadTokens {
                // A null token means no session, so requests go out without an Authorization
                // header.
                val token = sessionManager.getToken()
                // No separate refresh token is kept; refreshTokens below gets a new token by
                // reading the stored one again.
                if (token != null) BearerTokens(token, "") else null
            }
            // The loaded token is cached by the client until MainContent drops it on a session
            // change; on a 401 the stored one is read again.
            refreshTokens {
                // If the session holds no token, this returns null and the original 401 stands,
                // which then throws because expectSuccess is on.
                sessionManager.getToken()?.let { BearerTokens(it, "") }
            }
            // Não enviar o token antecipadamente em rotas de autenticação.
            sendWithoutRequest { request ->
                !request.url.encodedPath.contains("/auth/")
            }
        }
    }
}

/**
 * Client of the Avo.Dot backend. Every call throws on a non-2xx answer (see createHttpClient); the
 * base URL is the setting `avodot.api.url` (a JVM system property), localhost:8080 by default.
 */
class AvodotApi(
    private val client: HttpClient,
    private val sessionManager: SessionManager,
    private val baseUrl: String = System.getProperty("avodot.api.url") ?: "http://localhost:8080"
) {
    /**
     * Exposed so the event session decodes with exactly the client's configuration.
     */
    val json: Json = apiJson

    private fun url(path: String) = "${baseUrl.trimEnd('/')}/$path"

    /**
     * T is reified so body() knows the target type; without a block the request is sent unchanged
     * through EmptyRequestConfig.
     */
    private suspend inline fun <reified T> getJson(path: String, noinline block: HttpRequestBuilder.() -> Unit = EmptyRequestConfig): T =
        client.get(url(path), block).body()

    /**
     * Any method string other than "PUT" or "PATCH", including "POST", sends a POST. B is reified
     * so setBody records the body's static type, which lets bare lists and JsonObject bodies
     * serialize.
     */
    private suspend inline fun <reified B, reified T> send(method: String, path: String, body: B): T {
        // The JSON content type is what makes ContentNegotiation serialize the body; the same
        // block is reused for whichever verb is chosen.
        val block: HttpRequestBuilder.() -> Unit = { contentType(ContentType.Application.Json); setBody(body) }
        return when (method) {
            "PUT" -> client.put(url(path), block)
            "PATCH" -> client.patch(url(path), block)
            else -> client.post(url(path), block)
        }.body()
    }

    /**
     * Bytes go out as the raw request body, not as multipart. The file name travels only as a
     * query parameter.
     */
    private suspend inline fun <reified T> upload(path: String, bytes: ByteArray, mime: String, filename: String): T =
        client.post(url(path)) {
            // For example, uploadAvatar posts to resources/{id}/avatar?filename=avatar.jpg.
            parameter("filename", filename)
            // ContentType.parse throws on a malformed mime string before any request is sent.
            setBody(ByteArrayContent(bytes, ContentType.parse(mime)))
        }.body()

    // --- Auth ---
    suspend fun login(request: LoginRequest): LoginResponse = send("POST", "auth/login", request)
    /**
     * All three auth paths contain "/auth/", so the bearer token is attached only if the server
     * answers with a 401 challenge.
     */
    suspend fun register(request: RegisterRequest): LoginResponse = send("POST", "auth/register", request)
    suspend fun verifyOtp(request: VerifyOtpRequest): LoginResponse = send("POST", "auth/verify-otp", request)

    // --- Profile ---
    suspend fun getResource(id: String): Resource = getJson("resources/$id")

    /**
     * Arguments are passed to UpdateProfileRequest by position, so their order must match its
     * constructor.
     */
    suspend fun updateProfile(
        id: String,
        name: String? = null,
        title: String? = null,
        bio: String? = null,
        location: String? = null,
        isLookingForWork: Boolean? = null,
        availableFrom: String? = null,
        avatarUrl: String? = null,
        skills: List<String>? = null,
        languages: List<Language>? = null,
        rawCvData: String? = null,
        phoneNumber: String? = null,
        countryCode: String? = null,
        githubUrl: String? = null
    ): Resource = send("PUT", "resources/$id", UpdateProfileRequest(
        name, title, bio, location, isLookingForWork, availableFrom, avatarUrl, skills, languages,
        rawCvData, phoneNumber, countryCode, githubUrl
    ))

    /**
     * The body is a bare JSON array of strings, for example ["Kotlin","SQL"].
     */
    suspend fun updateResourceSkills(id: String, skills: List<String>): Resource = send("PUT", "resources/$id/skills", skills)
    suspend fun addExperience(resourceId: String, experience: Experience): Resource = send("POST", "resources/$resourceId/experiences", experience)
    suspend fun updateExperience(id: String, experience: Experience): Resource = send("PUT", "experiences/$id", experience)
    /**
     * The response body is discarded; a failed delete shows only as the thrown exception.
     */
    suspend fun deleteExperience(id: String) { client.delete(url("experiences/$id")) }
    suspend fun addEducation(resourceId: String, education: Education): Resource = send("POST", "resources/$resourceId/education", education)
    suspend fun updateEducation(id: String, education: Education): Resource = send("PUT", "education/$id", education)
    suspend fun deleteEducation(id: String) { client.delete(url("education/$id")) }
    /**
     * The upload is always labelled image/jpeg and avatar.jpg, whatever the bytes hold.
     */
    suspend fun uploadAvatar(resourceId: String, bytes: ByteArray): Resource = upload("resources/$resourceId/avatar", bytes, "image/jpeg", "avatar.jpg")

    /** Stores the bytes and returns the URL they are served from. */
    suspend fun uploadFile(bytes: ByteArray, filename: String): String =
        upload<JsonResponse>("uploads", bytes, "application/octet-stream", filename).url!!

    // --- Feed, swipes, matches ---
    suspend fun getFeed(): List<Job> = getJson("feed")
    suspend fun swipe(request: SwipeRequest): SwipeResponse = send("POST", "swipes", request)
    /**
     * The id goes in the query string, giving matches?resourceId={id}.
     */
    suspend fun getMatches(resourceId: String): List<Job> = getJson("matches") { parameter("resourceId", resourceId) }
    /**
     * This is a POST with no body, and its response is ignored.
     */
    suspend fun markMatchesAsSeen() { client.post(url("matches/seen")) }
    suspend fun getAppliedJobs(): List<Job> = getJson("jobs/applied")
    suspend fun syncCounters(): SyncCountersResponse = getJson("counters")
    /**
     * id and freelancerId are optional and go into ReviewRequest as given.
     */
    suspend fun submitReview(stars: Int, comment: String, id: String? = null, freelancerId: String? = null): JsonResponse =
        send("POST", "reviews", ReviewRequest(stars, comment, id, freelancerId))

    // --- Messages ---
    suspend fun getConversations(): List<Conversation> = getJson("conversations")
    suspend fun getMessages(otherUserId: String): List<Message> = getJson("messages/$otherUserId")
    /**
     * With only receiverId and text given, this sends a TEXT message without an attachment.
     */
    suspend fun sendMessage(receiverId: String, text: String? = null, type: MessageType = MessageType.TEXT, attachmentUrl: String? = null): Message =
        send("POST", "messages", SendMessageRequest(receiverId, text, type, attachmentUrl))

    // --- Recruiter jobs ---
    suspend fun getMyJobs(): List<Job> = getJson("jobs/mine")
    /**
     * The whole Job is sent, and the server's version of the job is returned.
     */
    suspend fun createJob(job: Job): Job = send("POST", "jobs", job)
    suspend fun updateJob(id: String, job: Job): Job = send("PUT", "jobs/$id", job)

    // --- Search agents ---
    suspend fun getSearchAgents(): List<SearchAgent> = getJson("search-agents")
    suspend fun createSearchAgent(agent: SearchAgent): SearchAgent = send("POST", "search-agents", agent)
    /**
     * Only this call uses PATCH; PartialSearchAgent carries just the fields to change.
     */
    internal suspend fun updateSearchAgent(id: String, changes: PartialSearchAgent): SearchAgent = send("PATCH", "search-agents/$id", changes)
    suspend fun deleteSearchAgent(id: String) { client.delete(url("search-agents/$id")) }

    // --- AI helpers ---
    suspend fun suggestBio(title: String?, skills: List<String>): String =
        send<SuggestBioRequest, SuggestBioResponse>("POST", "ai/suggest-bio", SuggestBioRequest(title, skills)).suggestion
    /**
     * The request body is built by hand as a JsonObject, for example
     * {"title":…,"company":…,"skills":[…]}; only the description field of the reply is returned.
     */
    suspend fun generateJobDescription(title: String, company: String, skills: List<String>): String =
        send<JsonObject, JobDescResponse>("POST", "ai/job-description", buildJsonObject {
            put("title", title); put("company", company); putJsonArray("skills") { skills.forEach { add(it) } }
        }).description
    suspend fun getJobCompatibility(jobId: String): JobCompatibility = getJson("ai/compatibility/$jobId")
    suspend fun getGithubStats(resourceId: String): GithubStats = getJson("ai/github-stats/$resourceId")
    /** The result comes back later as a CV_PARSED event. */
    suspend fun parseCV(bytes: ByteArray, mime: String): JsonResponse = upload("ai/parse-cv", bytes, mime, "cv")
    /** The result comes back later as a JOB_PARSED event. */
    suspend fun parseJob(bytes: ByteArray, mime: String): JsonResponse = upload("ai/parse-job", bytes, mime, "job")
    /**
     * B is inferred as JsonObject from the argument, and T comes from the declared return type.
     */
    suspend fun syncLinkedInDeep(profileText: String): LinkedInSyncResponse = send("POST", "ai/linkedin-sync", buildJsonObject { put("profileText", profileText) })

    // --- Stats, app, billing ---
    suspend fun getStats(): UserStats = getJson("stats")
    /**
     * The reply is decoded into AppVersion.
     */
    suspend fun getAppVersion(): AppVersion = getJson("app/version")
    suspend fun createPayPalOrder(plan: String): PayPalResponse = send("POST", "paypal/order", PayPalRequest(plan))

    /** Server-sent events for this user; the flow ends when the stream closes. */
    fun subscribeToEvents(userId: String): Flow<AppEvent> = flow {
        // The request and socket limits are lifted for this stream only, so an idle open stream is
        // not cut off after 30 s; the 10 s connect limit still applies.
        client.sse(url("events/$userId"), request = {
            timeout { requestTimeoutMillis = HttpTimeoutConfig.INFINITE_TIMEOUT_MS; socketTimeoutMillis = HttpTimeoutConfig.INFINITE_TIMEOUT_MS }
        }) {
            // Events are emitted from inside the sse block, so the flow completes when the
            // session's incoming stream ends. Because the flow is cold, each collection opens a
            // new connection.
            subscribeToEventsSession(this@AvodotApi, this@flow, this)
        }
    }
}
