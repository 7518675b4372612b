package dev.tallalio.avodot.api

import kotlinx.serialization.Serializable

/**
 * Badge counters: matches not yet seen and messages not yet read.
 */
@Serializable
data class SyncCountersResponse(
    val unseenMatchesCount: Int = 0,
    val unreadCount: Int = 0
)
