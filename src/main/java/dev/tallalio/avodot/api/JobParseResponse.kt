/*
 * Holds a job posting's parsed fields as one serializable value, with every property defaulted so
 * partial input still yields a complete object.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Absent keys take their defaults, so decoding an empty object gives title "Nueva Vacante",
 * location "Remoto", zero salaries, YEARLY, REMOTE and FULL_TIME.
 */
@Serializable
data class JobParseResponse(
    val title: String = "Nueva Vacante",
    val company: String = "",
    val description: String = "",
    val location: String = "Remoto",
    val salaryMin: Int = 0,
    val salaryMax: Int = 0,
    val salaryType: SalaryType = SalaryType.YEARLY,
    val type: JobType = JobType.REMOTE,
    val contractType: ContractType = ContractType.FULL_TIME,
    val skills: List<String> = emptyList(),
    val deployFrequency: String? = null,
    val mainTools: List<String> = emptyList()
)
