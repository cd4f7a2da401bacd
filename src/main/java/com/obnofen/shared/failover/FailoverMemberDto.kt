/*
 * Serializable playlist-and-channel reference for a failover member, priority defaulting to 0.
 */
package com.obnofen.shared.failover

import kotlinx.serialization.Serializable

@Serializable
data class FailoverMemberDto(
    val playlistId: String,
    val channelId: String,
    val priority: Int = 0,
)
