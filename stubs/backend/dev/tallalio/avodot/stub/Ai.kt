// Backend stand-in for tests and the start command (see Server.kt), NOT the real Avodot backend:
// plain stand-ins for its AI helpers, each derived from the request's own data.
package dev.tallalio.avodot.stub

import dev.tallalio.avodot.api.CVParseResponse
import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.api.GithubStats
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobCompatibility
import dev.tallalio.avodot.api.JobParseResponse
import dev.tallalio.avodot.api.LinkedInProfileData
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.apiJson
import kotlinx.serialization.encodeToString

private val LANGUAGES = listOf("Kotlin", "Java", "Swift", "Python", "JavaScript", "TypeScript", "Go", "Rust", "C#", "C++", "PHP", "Ruby", "SQL")
val KNOWN_SKILLS = LANGUAGES + listOf("Android", "iOS", "Jetpack Compose", "Flutter", "React", "Angular", "Vue", "Node.js",
    "Spring", "Ktor", "Docker", "Kubernetes", "AWS", "GCP", "Azure", "Git", "Figma", "Scrum")

/** "Kotlin (3 años)" -> "Kotlin". */
fun skillName(skill: String) = skill.substringBefore("(").trim()

fun suggestBio(title: String?, skills: List<String>): String {
    val who = title?.takeIf { it.isNotBlank() } ?: "Profesional"
    return if (skills.isEmpty()) "$who con ganas de aportar a un equipo que construya productos útiles."
    else "$who con experiencia en ${skills.joinToString(", ") { skillName(it) }}. Me motiva construir productos de calidad y seguir aprendiendo."
}

fun jobDescription(title: String, company: String, skills: List<String>): String =
    "En $company buscamos $title para sumarse al equipo." +
        (if (skills.isEmpty()) "" else " Trabajarás a diario con ${skills.joinToString(", ")}.") +
        " Valoramos la autonomía, el trabajo en equipo y las ganas de aprender."

fun compatibilityOf(skills: List<String>, job: Job): JobCompatibility {
    val mine = skills.map { skillName(it).lowercase() }.toSet()
    val (strengths, gaps) = job.requirements.map { it.skill }.partition { skillName(it).lowercase() in mine }
    val total = strengths.size + gaps.size
    val insight = when {
        total == 0 -> "${job.title} no indica requisitos técnicos: tu perfil encaja."
        gaps.isEmpty() -> "Cumples todos los requisitos de ${job.title}: ${strengths.joinToString(", ")}."
        strengths.isEmpty() -> "Aún no cubres los requisitos de ${job.title}; te convendría reforzar ${gaps.joinToString(", ")}."
        else -> "Cubres ${strengths.joinToString(", ")}; para ${job.title} te convendría reforzar ${gaps.joinToString(", ")}."
    }
    return JobCompatibility(if (total == 0) 100 else strengths.size * 100 / total, strengths, gaps, insight)
}

fun githubStatsOf(resource: Resource): GithubStats {
    val user = resource.githubUrl?.trimEnd('/')?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
        ?: resource.name.lowercase().replace(Regex("[^a-z0-9]"), "")
    val seed = user.sumOf { it.code }
    val skills = resource.skills.map { skillName(it) }
    return GithubStats(user, 3 + seed % 20 + skills.size, seed % 50 + 2 * skills.size, seed % 120,
        skills.filter { s -> LANGUAGES.any { it.equals(s, true) } }.take(3))
}

/** First line = title, the rest = bio, known skills named anywhere in the text. Null for an empty text. */
fun linkedInDataOf(text: String, name: String): LinkedInProfileData? {
    val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    if (lines.isEmpty()) return null
    val skills = KNOWN_SKILLS.filter { Regex("(?<![\\w+#.])" + Regex.escape(it) + "(?![\\w+#])", RegexOption.IGNORE_CASE).containsMatchIn(text) }
    return LinkedInProfileData(name, lines.first(), lines.drop(1).joinToString(" "), skills)
}

private fun textLines(text: String) =
    if (text.startsWith("%PDF") || '\u0000' in text) emptyList() else text.lines().map { it.trim() }.filter { it.isNotEmpty() }

private val ENTRY = Regex("""(.+?)\s*@\s*(.+?)(?:\s+(\d{4})\s*-\s*(\S+))?""")

/**
 * Line-based CV: first line name, second title; "Skill: Kotlin (3 años)", "Skills: a, b",
 * "Experiencia: Rol @ Empresa 2020-2023", "Educación: Título @ Centro 2015-2019"; other lines make
 * the bio. Null when the bytes are not readable text.
 */
fun parseCvText(text: String): CVParseResponse? {
    val lines = textLines(text)
    if (lines.isEmpty()) return null
    val skills = mutableListOf<String>(); val experiences = mutableListOf<Experience>()
    val education = mutableListOf<Education>(); val bio = mutableListOf<String>()
    lines.drop(2).forEach { line ->
        val value = line.substringAfter(":").trim()
        val entry = ENTRY.matchEntire(value)?.groupValues
        when (line.substringBefore(":", "").trim().lowercase()) {
            "skill", "habilidad" -> skills += value
            "skills", "habilidades" -> skills += value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            "experiencia", "experience" -> experiences += if (entry == null) Experience(role = value, company = "")
                else Experience(role = entry[1], company = entry[2], startDate = entry[3].ifEmpty { null }, endDate = entry[4].ifEmpty { null })
            "educación", "educacion", "education" -> education += if (entry == null) Education(degree = value, institution = "")
                else Education(degree = entry[1], institution = entry[2], startDate = entry[3].ifEmpty { null }, endDate = entry[4].ifEmpty { null })
            else -> bio += line
        }
    }
    val cv = CVParseResponse(lines[0], lines.getOrNull(1), bio.joinToString(" ").ifEmpty { null }, skills, experiences, education)
    return cv.copy(rawJson = apiJson.encodeToString(cv))
}

/**
 * Line-based job: "Título:", "Empresa:", "Ubicación:", "Salario: 30000-40000", "Skills: a, b" (or the
 * English keys); without a title line the first free line is the title, the other free lines the
 * description. Null when the bytes are not readable text.
 */
fun parseJobText(text: String): JobParseResponse? {
    val lines = textLines(text)
    if (lines.isEmpty()) return null
    var job = JobParseResponse()
    var title: String? = null
    val free = mutableListOf<String>()
    lines.forEach { line ->
        val value = line.substringAfter(":").trim()
        when (line.substringBefore(":", "").trim().lowercase()) {
            "título", "titulo", "title", "puesto" -> title = value
            "empresa", "company" -> job = job.copy(company = value)
            "ubicación", "ubicacion", "location" -> job = job.copy(location = value)
            "salario", "salary" -> Regex("\\d+").findAll(value.replace(".", "")).mapNotNull { it.value.toIntOrNull() }.toList().let { n ->
                job = job.copy(salaryMin = n.firstOrNull() ?: 0, salaryMax = n.getOrNull(1) ?: n.firstOrNull() ?: 0)
            }
            "skills", "habilidades", "requisitos" -> job = job.copy(skills = value.split(",").map { it.trim() }.filter { it.isNotEmpty() })
            else -> free += line
        }
    }
    return job.copy(title = title ?: free.removeFirstOrNull() ?: job.title, description = free.joinToString("\n"))
}
