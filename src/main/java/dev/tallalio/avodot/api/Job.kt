/*
 * Holds one job listing as a kotlinx.serialization data class. It carries the posting itself,
 * match results for a candidate, a counterpart's profile, ratings and engineering-practice
 * details. Only id, title, company, description and location lack defaults, so decoding input that
 * omits any of these five fails, while every other field falls back to its default.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * salaryMin and salaryMax are nullable but default to 0, so a missing salary field decodes as 0
 * while an explicit null stays null. Code reading them must treat both 0 and null as possible
 * values.
 */
@Serializable
data class Job(
    val id: String,
    val title: String,
    val company: String,
    val description: String,
    val location: String,
    val type: JobType = JobType.REMOTE,
    val contractType: ContractType = ContractType.FULL_TIME,
    val status: JobStatus = JobStatus.ACTIVE,
    val salaryMin: Int? = 0,
    val salaryMax: Int? = 0,
    val salaryType: SalaryType = SalaryType.YEARLY,
    val requirements: List<JobRequirement> = emptyList(),
    val languages: List<Language> = emptyList(),
    val matchPercentage: Int? = null,
    val matchedSkills: List<MatchedSkill> = emptyList(),
    val missingSkills: List<String> = emptyList(),
    val unreadCount: Int = 0,
    val companyLogoUrl: String? = null,
    val isCandidate: Boolean = false,
    val otherUserId: String? = null,
    val otherUserName: String? = null,
    val otherUserTitle: String? = null,
    val otherUserBio: String? = null,
    val otherUserLocation: String? = null,
    val otherUserPhone: String? = null,
    val otherUserCountryCode: String? = null,
    val otherUserAvailableFrom: String? = null,
    val otherUserSkills: List<String> = emptyList(),
    val otherUserExperiences: List<Experience> = emptyList(),
    val otherUserEducation: List<Education> = emptyList(),
    val recruiterName: String? = null,
    val recruiterInterested: Boolean = false,
    val isLookingForWork: Boolean = false,
    val applicantCount: Int? = null,
    val applicants: List<Resource> = emptyList(),
    val isMatch: Boolean = false,
    val createdAt: String? = null,
    val availableFrom: String? = null,
    val rating: Float = 0f,
    val reviewCount: Int = 0,
    val otherUserRating: Float = 0f,
    val otherUserReviewCount: Int = 0,
    val deployFrequency: String? = null,
    val testCoverage: Int? = null,
    val mainTools: List<String> = emptyList(),
    val methodology: String? = null,
    val githubUrl: String? = null,
    val isExternal: Boolean = false,
    val sourceUrl: String? = null
)
