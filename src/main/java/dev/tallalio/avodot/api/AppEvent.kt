/*
 * Carries one app event whose type string says which optional payload fields are filled, while
 * every other field defaults to null.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Each field has a null default, so kotlinx.serialization accepts JSON that leaves out the unused
 * payload keys.
 */
@Serializable
data class AppEvent(
    val type: String,
    val message: Message? = null,
    val jobId: String? = null,
    val candidateId: String? = null,
    val userName: String? = null,
    val agentName: String? = null,
    val jobTitle: String? = null,
    val company: String? = null,
    val data: CVParseResponse? = null,
    val jobData: JobParseResponse? = null,
    val errorData: JsonResponse? = null
) {
    /** The wire names of the type field, as App.kt's event handler reads them. */
    object Type {
        /**
         * Type strings are matched exactly, including case.
         */
        const val MESSAGE = "NEW_MESSAGE"
        const val MATCH = "NEW_MATCH"
        const val CV_PARSED = "CV_PARSED"
        const val JOB_PARSED = "JOB_PARSED"
        const val ERROR = "ERROR"
    }
}
