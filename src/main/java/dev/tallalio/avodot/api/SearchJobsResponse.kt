/*
 * Serializable job search result holding matching Job hits, the processing time in milliseconds
 * and the query.
 */
package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

@Serializable
data class SearchJobsResponse(
    val hits: List<Job>,
    val processingTimeMs: Int,
    val query: String
)
