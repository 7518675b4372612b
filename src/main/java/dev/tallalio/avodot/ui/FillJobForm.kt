/*
 * Loads an existing Job into a job form by pushing each of its values through one callback per
 * field, turning nullable numbers and text into strings that text fields can hold. The editing id
 * goes out first and the show flag last, and that non-null id is what saveJob treats as an edit
 * rather than a new job.
 */
package dev.tallalio.avodot.ui

import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.SalaryType

/**
 * Holds only the job and the callbacks, so fillForm can run again to push the same values once
 * more.
 */
class FillJobForm(
    private val job: Job,
    private val onEditingIdChange: (String?) -> Unit,
    private val onTitleChange: (String) -> Unit,
    private val onCompanyChange: (String) -> Unit,
    private val onDescChange: (String) -> Unit,
    private val onLocChange: (String) -> Unit,
    private val onTypeChange: (JobType) -> Unit,
    private val onContractChange: (ContractType) -> Unit,
    private val onStatusChange: (JobStatus) -> Unit,
    private val onMinSalChange: (String) -> Unit,
    private val onMaxSalChange: (String) -> Unit,
    private val onSalaryTypeChange: (SalaryType) -> Unit,
    private val onRequirementsChange: (List<JobRequirement>) -> Unit,
    private val onLanguagesChange: (List<Language>) -> Unit,
    private val onDeployChange: (String) -> Unit,
    private val onTestCovChange: (String) -> Unit,
    private val onMethodologyChange: (String) -> Unit,
    private val onToolsChange: (List<String>) -> Unit,
    private val onGithubUrlChange: (String) -> Unit,
    private val onShowCreateChange: (Boolean) -> Unit
) {
    fun fillForm() {
        onEditingIdChange(job.id)
        onTitleChange(job.title)
        onCompanyChange(job.company)
        onDescChange(job.description)
        onLocChange(job.location)
        onTypeChange(job.type)
        onContractChange(job.contractType)
        // Null optional text becomes an empty string, which saveJob turns back into null because
        // it is blank.
        onGithubUrlChange(job.githubUrl ?: "")
        // Salaries go out as text: 50000 becomes "50000" and null becomes "".
        onMinSalChange(job.salaryMin?.toString() ?: "")
        onMaxSalChange(job.salaryMax?.toString() ?: "")
        onSalaryTypeChange(job.salaryType)
        onStatusChange(job.status)
        onRequirementsChange(job.requirements)
        onLanguagesChange(job.languages)
        onDeployChange(job.deployFrequency ?: "")
        onTestCovChange(job.testCoverage?.toString() ?: "")
        onMethodologyChange(job.methodology ?: "")
        onToolsChange(job.mainTools)
        onShowCreateChange(true)
    }
}
