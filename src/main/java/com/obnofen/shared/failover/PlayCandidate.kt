/*
 * One playable stream URL for a channel, with its source and priority.
 */
package com.obnofen.shared.failover

data class PlayCandidate(
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val url: String,
    val source: PlayCandidateSource,
    val priority: Int,
)
