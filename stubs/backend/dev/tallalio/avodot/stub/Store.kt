// Backend stand-in for tests and the start command, NOT the real Avodot backend: the in-memory data
// and its rules (accounts, tokens, jobs, swipes and matches, messages, reviews, free-tier limits,
// stats, the SSE event streams). Server.kt puts the routes of AvodotApi in front of it.
// Start: java -cp <test classpath> dev.tallalio.avodot.stub.StubBackend [port]   (see Server.kt)
package dev.tallalio.avodot.stub

import dev.tallalio.avodot.api.AppEvent
import dev.tallalio.avodot.api.AppVersion
import dev.tallalio.avodot.api.Conversation
import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobCompatibility
import dev.tallalio.avodot.api.JobStat
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.LinkedInSyncResponse
import dev.tallalio.avodot.api.LoginRequest
import dev.tallalio.avodot.api.LoginResponse
import dev.tallalio.avodot.api.Message
import dev.tallalio.avodot.api.MessageType
import dev.tallalio.avodot.api.PartialSearchAgent
import dev.tallalio.avodot.api.PayPalResponse
import dev.tallalio.avodot.api.RegisterRequest
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.ReviewRequest
import dev.tallalio.avodot.api.SearchAgent
import dev.tallalio.avodot.api.SendMessageRequest
import dev.tallalio.avodot.api.StatFunnel
import dev.tallalio.avodot.api.StatSummary
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.SwipeResponse
import dev.tallalio.avodot.api.SyncCountersResponse
import dev.tallalio.avodot.api.TopSkill
import dev.tallalio.avodot.api.UpdateProfileRequest
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.api.UserStats
import dev.tallalio.avodot.api.VerifyOtpRequest
import dev.tallalio.avodot.api.apiJson
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.encodeToString
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

const val FREE_LIKES = 10
const val FREE_ACTIVE_JOBS = 2
const val FREE_AGENTS = 1

/** A refused request: the server answers [status] with [login] or a JsonResponse carrying the message. */
class Refused(val status: HttpStatusCode, message: String, val login: LoginResponse? = null) : Exception(message)

/** One request as it reached the server, with its Authorization header. */
data class SeenRequest(val method: String, val path: String, val authorization: String?)

class StoredFile(val type: String, val bytes: ByteArray)

class Store {
    private class Account(var resource: Resource, val salt: String, val hash: String, val otp: String, var verified: Boolean, var premium: Boolean = false)
    // A candidate's swipe names the job (jobId) and its owner (toId); a recruiter's the candidate
    // (toId) and the job it is for (jobId, may be null).
    private class Swipe(val from: String, val byCandidate: Boolean, val jobId: String?, val toId: String, val like: Boolean, val request: SwipeRequest)
    private class Match(val candidateId: String, val recruiterId: String, val jobId: String)
    // to: an account id, or companyKey(jobId) for a review of a match's company.
    private class Review(val from: String, val to: String, val stars: Int, val comment: String)

    private val accounts = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, String>()
    private val jobs = LinkedHashMap<String, Job>()
    private val jobOwner = HashMap<String, String>()
    private val swipes = mutableListOf<Swipe>()
    private val matches = mutableListOf<Match>()
    private val unseen = HashMap<String, Int>()
    private val messages = mutableListOf<Message>()
    private val reviews = mutableListOf<Review>()
    private val agents = LinkedHashMap<String, SearchAgent>()
    private val files = HashMap<String, StoredFile>()
    private val orders = HashMap<String, String>()
    private val seen = mutableListOf<SeenRequest>()
    private val streams = ConcurrentHashMap<String, MutableSharedFlow<String>>()
    private val random = SecureRandom()
    private var lastId = 0

    /** What GET app/version answers; null = version 4 "3.1.0" with a download URL on this server. */
    @Volatile var appVersion: AppVersion? = null

    private fun newId(prefix: String) = "$prefix${++lastId}"
    private fun randomHex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }
    private fun byEmail(email: String) = accounts.values.find { it.resource.email.equals(email.trim(), ignoreCase = true) }
    private fun account(id: String) = accounts[id] ?: throw Refused(HttpStatusCode.NotFound, "Usuario no encontrado")
    private fun own(me: String, id: String): Account =
        if (me == id) account(id) else throw Refused(HttpStatusCode.Forbidden, "Solo puedes editar tu propio perfil")

    // --- Test and start-command API (no HTTP route reaches these) ---

    /** Creates an account, verified unless told otherwise; returns its id. */
    @Synchronized fun createAccount(email: String, password: String, name: String, role: UserRole, title: String? = null,
                                    location: String = "Remote", verified: Boolean = true): String {
        if (byEmail(email) != null) throw Refused(HttpStatusCode.Conflict, "USER_ALREADY_EXISTS")
        val id = newId("u")
        val salt = randomHex(8)
        val resource = Resource(id = id, email = email.trim(), name = name, role = role, title = title, location = location)
        accounts[id] = Account(resource, salt, hash(salt, password), "%06d".format(random.nextInt(1_000_000)), verified)
        return id
    }

    @Synchronized fun idOf(email: String): String? = byEmail(email)?.resource?.id
    @Synchronized fun otpFor(email: String): String? = byEmail(email)?.otp
    /** The only way to make an account premium: [who] is an e-mail or an id. */
    @Synchronized fun setPremium(who: String, premium: Boolean) { (accounts[who] ?: byEmail(who) ?: account(who)).premium = premium }
    @Synchronized fun requests(): List<SeenRequest> = seen.toList()
    @Synchronized fun record(request: SeenRequest) { seen += request; if (seen.size > 200) seen.removeAt(0) }

    fun stream(userId: String): MutableSharedFlow<String> = streams.computeIfAbsent(userId) { MutableSharedFlow(extraBufferCapacity = 64) }
    /** True while an SSE stream of [userId] is open; events pushed with none open are dropped. */
    fun listening(userId: String) = (streams[userId]?.subscriptionCount?.value ?: 0) > 0
    fun push(userId: String, event: AppEvent) = pushRaw(userId, apiJson.encodeToString(event))
    fun pushRaw(userId: String, data: String) { stream(userId).tryEmit(data) }

    // --- Accounts ---

    @Synchronized fun userOfToken(token: String): String? = tokens[token]

    private fun session(a: Account): LoginResponse {
        val token = randomHex(24)
        tokens[token] = a.resource.id
        return LoginResponse(resource = view(a.resource.id), token = token)
    }

    @Synchronized fun register(req: RegisterRequest): LoginResponse {
        if (byEmail(req.email) != null) return LoginResponse(error = "USER_ALREADY_EXISTS", message = "El correo ya está registrado")
        val id = createAccount(req.email, req.password, req.name, req.role, req.title, req.location, verified = false)
        println("OTP for ${req.email.trim()}: ${accounts.getValue(id).otp}")
        return LoginResponse(userId = id, message = "Te enviamos un código de verificación")
    }

    @Synchronized fun verifyOtp(req: VerifyOtpRequest): LoginResponse {
        val a = accounts[req.userId]
        if (a == null || a.otp != req.otp.trim())
            throw Refused(HttpStatusCode.BadRequest, "INVALID_OTP", LoginResponse(error = "INVALID_OTP", message = "Código incorrecto"))
        a.verified = true
        return session(a)
    }

    @Synchronized fun login(req: LoginRequest): LoginResponse {
        val a = byEmail(req.email)
        if (a == null || hash(a.salt, req.password) != a.hash) throw Refused(HttpStatusCode.Unauthorized, "INVALID_CREDENTIALS",
            LoginResponse(error = "INVALID_CREDENTIALS", message = "Credenciales incorrectas"))
        if (!a.verified) return LoginResponse(userId = a.resource.id, error = "NOT_VERIFIED", message = "Cuenta pendiente de verificación")
        return session(a)
    }

    // --- Profiles ---

    private fun view(id: String): Resource {
        val a = account(id)
        val (rating, count) = rating(id)
        return a.resource.copy(isPremium = a.premium, ownedJobs = jobs.values.filter { jobOwner[it.id] == id },
            rating = rating, reviewCount = count)
    }

    /** Where the reviews of [jobId]'s company are kept: under the company's name, apart from its recruiters'. */
    private fun companyKey(jobId: String) = "company:" + jobs.getValue(jobId).company

    /** Average stars and number of the reviews of [to]. */
    private fun rating(to: String) = reviews.filter { it.to == to }.let { got ->
        (if (got.isEmpty()) 0f else got.map { it.stars }.average().toFloat()) to got.size
    }

    @Synchronized fun resource(id: String): Resource = view(id)

    /** Null fields stay unchanged. */
    @Synchronized fun updateProfile(me: String, id: String, r: UpdateProfileRequest): Resource {
        val a = own(me, id)
        val o = a.resource
        a.resource = o.copy(name = r.name ?: o.name, title = r.title ?: o.title, bio = r.bio ?: o.bio, location = r.location ?: o.location,
            isLookingForWork = r.isLookingForWork ?: o.isLookingForWork, availableFrom = r.availableFrom ?: o.availableFrom,
            avatarUrl = r.avatarUrl ?: o.avatarUrl, skills = r.skills ?: o.skills, languages = r.languages ?: o.languages,
            rawCvData = r.rawCvData ?: o.rawCvData, phoneNumber = r.phoneNumber ?: o.phoneNumber,
            countryCode = r.countryCode ?: o.countryCode, githubUrl = r.githubUrl ?: o.githubUrl)
        return view(id)
    }

    @Synchronized fun addExperience(me: String, id: String, e: Experience): Resource {
        val a = own(me, id)
        a.resource = a.resource.copy(experiences = a.resource.experiences + e.copy(id = newId("x")))
        return view(id)
    }

    /** Replaces (with [e]) or, when [e] is null, deletes the caller's experience [expId]. */
    @Synchronized fun changeExperience(me: String, expId: String, e: Experience?): Resource {
        val a = account(me)
        if (a.resource.experiences.none { it.id == expId }) throw Refused(HttpStatusCode.NotFound, "Experiencia no encontrada")
        a.resource = a.resource.copy(experiences = a.resource.experiences.mapNotNull { if (it.id == expId) e?.copy(id = expId) else it })
        return view(me)
    }

    @Synchronized fun addEducation(me: String, id: String, e: Education): Resource {
        val a = own(me, id)
        a.resource = a.resource.copy(education = a.resource.education + e.copy(id = newId("d")))
        return view(id)
    }

    /** Replaces (with [e]) or, when [e] is null, deletes the caller's education [eduId]. */
    @Synchronized fun changeEducation(me: String, eduId: String, e: Education?): Resource {
        val a = account(me)
        if (a.resource.education.none { it.id == eduId }) throw Refused(HttpStatusCode.NotFound, "Formación no encontrada")
        a.resource = a.resource.copy(education = a.resource.education.mapNotNull { if (it.id == eduId) e?.copy(id = eduId) else it })
        return view(me)
    }

    /** Stores the bytes; returns the URL GET files/{id}/{name} serves them from. */
    @Synchronized fun saveFile(bytes: ByteArray, type: String, filename: String?, base: String): String {
        val id = newId("f")
        files[id] = StoredFile(type, bytes)
        return "$base/files/$id/${(filename ?: "archivo").replace(Regex("[^A-Za-z0-9._-]"), "_")}"
    }

    @Synchronized fun file(id: String): StoredFile = files[id] ?: throw Refused(HttpStatusCode.NotFound, "Archivo no encontrado")

    @Synchronized fun setAvatar(me: String, id: String, bytes: ByteArray, type: String, filename: String?, base: String): Resource {
        own(me, id)
        return updateProfile(me, id, UpdateProfileRequest(avatarUrl = saveFile(bytes, type, filename, base)))
    }

    // --- Jobs ---

    // Fields the server derives per caller are never stored.
    private fun clean(job: Job) = job.copy(applicantCount = null, applicants = emptyList(), isMatch = false, unreadCount = 0,
        otherUserId = null, otherUserName = null, matchPercentage = null)

    private fun checkJobQuota(a: Account, status: JobStatus, except: String?) {
        if (!a.premium && status == JobStatus.ACTIVE &&
            jobs.values.count { jobOwner[it.id] == a.resource.id && it.id != except && it.status == JobStatus.ACTIVE } >= FREE_ACTIVE_JOBS)
            throw Refused(HttpStatusCode.Forbidden, "El plan gratuito permite $FREE_ACTIVE_JOBS vacantes activas")
    }

    @Synchronized fun createJob(me: String, job: Job): Job {
        val a = account(me)
        if (a.resource.role != UserRole.RECRUITER) throw Refused(HttpStatusCode.Forbidden, "Solo los reclutadores publican vacantes")
        checkJobQuota(a, job.status, null)
        val id = newId("j")
        jobs[id] = clean(job).copy(id = id, company = job.company.ifBlank { a.resource.name }, recruiterName = a.resource.name,
            createdAt = Instant.now().toString())
        jobOwner[id] = me
        return jobs.getValue(id)
    }

    @Synchronized fun updateJob(me: String, id: String, job: Job): Job {
        val old = jobs[id] ?: throw Refused(HttpStatusCode.NotFound, "Vacante no encontrada")
        if (jobOwner[id] != me) throw Refused(HttpStatusCode.Forbidden, "La vacante es de otro reclutador")
        checkJobQuota(account(me), job.status, id)
        jobs[id] = clean(job).copy(id = id, company = job.company.ifBlank { old.company }, recruiterName = old.recruiterName, createdAt = old.createdAt)
        return jobs.getValue(id)
    }

    private fun applications(jobId: String) = swipes.filter { it.byCandidate && it.like && it.jobId == jobId }

    @Synchronized fun myJobs(me: String): List<Job> = jobs.values.filter { jobOwner[it.id] == me }.map { job ->
        val apps = applications(job.id)
        job.copy(applicantCount = apps.size, applicants = apps.map { s ->
            view(s.from).copy(codeSnippet = s.request.codeSnippet, codeLanguage = s.request.codeLanguage, codeComment = s.request.codeComment)
        })
    }

    // --- Feed, swipes, matches ---

    private fun candidateLiked(c: String, jobId: String) = swipes.any { it.byCandidate && it.like && it.from == c && it.jobId == jobId }
    private fun recruiterLiked(r: String, c: String, jobId: String) =
        swipes.any { !it.byCandidate && it.like && it.from == r && it.toId == c && (it.jobId == null || it.jobId == jobId) }
    private fun unread(from: String, to: String) = messages.count { it.senderId == from && it.receiverId == to && !it.isRead }

    /** Candidate: active jobs not swiped yet. Recruiter: candidates not swiped yet, as Job rows. */
    @Synchronized fun feed(me: String): List<Job> =
        if (account(me).resource.role == UserRole.CANDIDATE) {
            jobs.values.filter { j -> j.status == JobStatus.ACTIVE && swipes.none { it.from == me && it.jobId == j.id } }.map { j ->
                val r = view(jobOwner.getValue(j.id))
                j.copy(recruiterName = r.name, otherUserId = r.id, otherUserName = r.name, rating = r.rating, reviewCount = r.reviewCount,
                    recruiterInterested = recruiterLiked(r.id, me, j.id))
            }
        } else {
            accounts.values.filter { c -> c.verified && c.resource.role == UserRole.CANDIDATE && swipes.none { it.from == me && it.toId == c.resource.id } }
                .map { view(it.resource.id) }
                .map { c -> Job(id = c.id, title = c.title ?: "", company = c.name, description = c.bio, location = c.location, isCandidate = true, salaryMin = null, salaryMax = null,
                    otherUserId = c.id, otherUserName = c.name, otherUserTitle = c.title, otherUserBio = c.bio, otherUserLocation = c.location,
                    otherUserAvailableFrom = c.availableFrom, otherUserSkills = c.skills, otherUserExperiences = c.experiences,
                    otherUserEducation = c.education, isLookingForWork = c.isLookingForWork, availableFrom = c.availableFrom,
                    otherUserRating = c.rating, otherUserReviewCount = c.reviewCount, githubUrl = c.githubUrl) }
        }

    /** A candidate swipes a job (toJobId), a recruiter a candidate (toResourceId) for fromJobId or its first job. */
    @Synchronized fun swipe(me: String, req: SwipeRequest): SwipeResponse {
        val a = account(me)
        val like = req.type == "LIKE"
        if (!like && req.type != "PASS") throw Refused(HttpStatusCode.BadRequest, "Tipo de swipe desconocido: ${req.type}")
        val byCandidate = a.resource.role == UserRole.CANDIDATE
        val swipe = if (byCandidate) {
            val jobId = req.toJobId ?: throw Refused(HttpStatusCode.BadRequest, "Falta toJobId")
            Swipe(me, true, jobId, jobOwner[jobId] ?: throw Refused(HttpStatusCode.NotFound, "Vacante no encontrada"), like, req)
        } else {
            val target = account(req.toResourceId ?: throw Refused(HttpStatusCode.BadRequest, "Falta toResourceId")).resource.id
            Swipe(me, false, req.fromJobId ?: jobs.keys.firstOrNull { jobOwner[it] == me }, target, like, req)
        }
        val same = { s: Swipe -> s.from == me && if (byCandidate) s.jobId == swipe.jobId else s.toId == swipe.toId }
        if (like && !a.premium && swipes.count { it.like && it.from == me && !same(it) } >= FREE_LIKES)
            throw Refused(HttpStatusCode.Forbidden, "Límite de $FREE_LIKES likes del plan gratuito")
        swipes.removeAll(same)
        swipes += swipe
        if (!like) return SwipeResponse(isMatch = false)
        // (candidate, job) pairs this like may complete.
        val pairs = if (byCandidate) listOf(me to swipe.jobId!!)
            else swipes.filter { it.byCandidate && it.like && it.from == swipe.toId && it.toId == me && (swipe.jobId == null || it.jobId == swipe.jobId) }
                .map { it.from to it.jobId!! }
        val fresh = pairs.filter { (c, j) ->
            matches.none { it.candidateId == c && it.jobId == j } && candidateLiked(c, j) && recruiterLiked(jobOwner.getValue(j), c, j)
        }
        fresh.forEach { (c, j) ->
            val job = jobs.getValue(j)
            val r = jobOwner.getValue(j)
            matches += Match(c, r, j)
            listOf(c to r, r to c).forEach { (user, other) ->
                unseen[user] = (unseen[user] ?: 0) + 1
                push(user, AppEvent(AppEvent.Type.MATCH, jobId = j, candidateId = c, userName = account(other).resource.name,
                    jobTitle = job.title, company = job.company))
            }
        }
        return SwipeResponse(isMatch = fresh.isNotEmpty())
    }

    /** One row per match of [me], seen from its side. */
    @Synchronized fun matches(me: String): List<Job> = matches.filter { it.candidateId == me || it.recruiterId == me }.map { m ->
        val other = view(if (m.candidateId == me) m.recruiterId else m.candidateId)
        val company = view(m.recruiterId)
        val (companyRating, companyReviews) = rating(companyKey(m.jobId))
        jobs.getValue(m.jobId).copy(otherUserId = other.id, otherUserName = other.name, otherUserTitle = other.title, otherUserBio = other.bio,
            otherUserSkills = other.skills, otherUserExperiences = other.experiences, otherUserEducation = other.education,
            otherUserLocation = other.location, otherUserPhone = other.phoneNumber, otherUserCountryCode = other.countryCode,
            isMatch = true, isCandidate = other.role == UserRole.CANDIDATE, unreadCount = unread(other.id, me), recruiterName = company.name,
            rating = companyRating, reviewCount = companyReviews, otherUserRating = other.rating, otherUserReviewCount = other.reviewCount)
    }

    @Synchronized fun markSeen(me: String) { unseen[me] = 0 }

    @Synchronized fun counters(me: String) = SyncCountersResponse(unseen[me] ?: 0, messages.count { it.receiverId == me && !it.isRead })

    /** Jobs the candidate liked. */
    @Synchronized fun applied(me: String): List<Job> = swipes.filter { it.byCandidate && it.like && it.from == me }.map { s ->
        val r = view(s.toId)
        jobs.getValue(s.jobId!!).copy(isMatch = matches.any { it.candidateId == me && it.jobId == s.jobId }, otherUserId = r.id,
            otherUserName = r.name, recruiterName = r.name, unreadCount = unread(r.id, me), rating = r.rating, reviewCount = r.reviewCount)
    }

    /** id = a matched job (rates its company), freelancerId = a matched user. */
    @Synchronized fun review(me: String, req: ReviewRequest) {
        if (req.stars !in 1..5) throw Refused(HttpStatusCode.BadRequest, "La valoración va de 1 a 5 estrellas")
        val target = req.id?.takeIf { j -> matches.any { it.jobId == j && (it.candidateId == me || it.recruiterId == me) } }?.let(::companyKey)
            ?: req.freelancerId?.takeIf { f -> matches.any { setOf(it.candidateId, it.recruiterId) == setOf(me, f) } }
        if (target == null || target == me) throw Refused(HttpStatusCode.Forbidden, "Solo puedes valorar a usuarios con los que tienes match")
        reviews.removeAll { it.from == me && it.to == target }
        reviews += Review(me, target, req.stars, req.comment)
    }

    // --- Messages ---

    @Synchronized fun sendMessage(me: String, req: SendMessageRequest): Message {
        account(req.receiverId)
        val m = Message(newId("m"), me, account(me).resource.name, req.receiverId, req.text, req.type, req.attachmentUrl, false, Instant.now().toString())
        messages += m
        push(req.receiverId, AppEvent(AppEvent.Type.MESSAGE, message = m))
        return m
    }

    /** The conversation in order; the other user's messages to [me] become read. */
    @Synchronized fun conversation(me: String, other: String): List<Message> {
        messages.replaceAll { if (it.senderId == other && it.receiverId == me) it.copy(isRead = true) else it }
        return messages.filter { (it.senderId == me && it.receiverId == other) || (it.senderId == other && it.receiverId == me) }
    }

    @Synchronized fun conversations(me: String): List<Conversation> =
        messages.filter { it.senderId == me || it.receiverId == me }.groupBy { if (it.senderId == me) it.receiverId else it.senderId }
            .map { (otherId, list) ->
                val o = view(otherId)
                val last = list.last()
                Conversation(otherId, o.name, o.avatarUrl, o.title, if (last.type == MessageType.IMAGE) "📷 Imagen" else last.text,
                    last.createdAt ?: "", unread(otherId, me), o.rating, o.reviewCount)
            }.sortedByDescending { it.lastMessageAt }

    // --- Search agents ---

    @Synchronized fun agents(me: String): List<SearchAgent> = agents.values.filter { it.resourceId == me }

    @Synchronized fun createAgent(me: String, agent: SearchAgent): SearchAgent {
        if (!account(me).premium && agents.values.count { it.resourceId == me } >= FREE_AGENTS)
            throw Refused(HttpStatusCode.Forbidden, "El plan gratuito permite $FREE_AGENTS agente de búsqueda")
        val id = newId("s")
        agents[id] = agent.copy(id = id, resourceId = me, createdAt = Instant.now().toString())
        return agents.getValue(id)
    }

    private fun myAgent(me: String, id: String) =
        agents[id]?.takeIf { it.resourceId == me } ?: throw Refused(HttpStatusCode.NotFound, "Agente no encontrado")

    /** Non-null fields change. */
    @Synchronized internal fun updateAgent(me: String, id: String, p: PartialSearchAgent): SearchAgent {
        val a = myAgent(me, id)
        agents[id] = a.copy(isActive = p.isActive ?: a.isActive, name = p.name ?: a.name, keywords = p.keywords ?: a.keywords,
            location = p.location ?: a.location, minSalary = p.minSalary ?: a.minSalary, jobType = p.jobType ?: a.jobType,
            contractType = p.contractType ?: a.contractType, requiredSkills = p.requiredSkills ?: a.requiredSkills,
            requiredLanguages = p.requiredLanguages ?: a.requiredLanguages)
        return agents.getValue(id)
    }

    @Synchronized fun deleteAgent(me: String, id: String) { agents.remove(myAgent(me, id).id) }

    // --- Stats ---

    private fun topSkills(skills: List<String>) =
        skills.groupingBy { skillName(it) }.eachCount().entries.sortedByDescending { it.value }.take(10).map { TopSkill(it.key, it.value) }

    @Synchronized fun stats(me: String): UserStats {
        val mine = swipes.filter { it.from == me }
        val likes = mine.count { it.like }
        val myMatches = matches.filter { it.candidateId == me || it.recruiterId == me }
        val funnel = StatFunnel(mine.size, likes, myMatches.size)
        if (account(me).resource.role == UserRole.CANDIDATE) {
            val likedBy = swipes.filter { !it.byCandidate && it.like && it.toId == me }.map { it.from }.distinct()
            return UserStats(StatSummary(totalSwipes = mine.size, likesSent = likes, likesReceived = likedBy.size, matchesCount = myMatches.size),
                funnel, topSkills(mine.filter { it.like }.flatMap { s -> jobs.getValue(s.jobId!!).requirements.map { it.skill } }))
        }
        val own = jobs.values.filter { jobOwner[it.id] == me }
        val apps = swipes.filter { it.byCandidate && it.like && it.toId == me }
        return UserStats(StatSummary(totalSwipes = mine.size, likesSent = likes, likesReceived = apps.size, matchesCount = myMatches.size,
                activeJobsCount = own.count { it.status == JobStatus.ACTIVE }, totalApplicants = apps.size, totalMatches = myMatches.size),
            funnel, topSkills(apps.map { it.from }.distinct().flatMap { account(it).resource.skills }),
            own.map { j -> JobStat(j.id, j.title, apps.count { it.jobId == j.id }, myMatches.count { it.jobId == j.id }) })
    }

    // --- AI helpers that read or change stored data ---

    /** Premium only. */
    @Synchronized fun compatibility(me: String, jobId: String): JobCompatibility {
        val a = account(me)
        if (!a.premium) throw Refused(HttpStatusCode.Forbidden, "La compatibilidad con IA es Premium")
        return compatibilityOf(a.resource.skills, jobs[jobId] ?: throw Refused(HttpStatusCode.NotFound, "Vacante no encontrada"))
    }

    /** Reads the text and puts its title, bio and new skills on the caller's profile. */
    @Synchronized fun linkedInSync(me: String, text: String): LinkedInSyncResponse {
        val skills = account(me).resource.skills
        val data = linkedInDataOf(text, account(me).resource.name) ?: return LinkedInSyncResponse(success = false)
        updateProfile(me, me, UpdateProfileRequest(title = data.title, bio = data.bio,
            skills = skills + data.skills.filter { s -> skills.none { skillName(it).equals(s, ignoreCase = true) } }))
        return LinkedInSyncResponse(success = true, data = data)
    }

    // --- Billing: orders stay unpaid ---

    @Synchronized fun createOrder(me: String, plan: String, base: String): PayPalResponse {
        account(me)
        val id = "ORDER-" + randomHex(6).uppercase()
        orders[id] = plan
        return PayPalResponse(id, "$base/paypal/approve/$id")
    }

    @Synchronized fun orderPage(id: String): String {
        val plan = orders[id] ?: throw Refused(HttpStatusCode.NotFound, "Orden no encontrada")
        return "Orden $id (plan $plan): el servidor de pruebas no cobra pagos, la orden queda sin pagar."
    }
}
