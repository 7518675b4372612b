/*
 * Asks the API for a job description built from title, company and skill names.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.JobRequirement

internal suspend fun generateDescription(api: AvodotApi, newJobTitle: String, newJobCompany: String, newJobRequirements: List<JobRequirement>, onUpdateDescription: (String) -> Unit) {
    try {
        val description = api.generateJobDescription(
            title = newJobTitle,
            company = newJobCompany,
            skills = newJobRequirements.map { it.skill }
        )
        // Skipped when the call throws, leaving the description as it was.
        onUpdateDescription(description)
    } catch (e: Exception) { }
}
