package com.obnofen.shared.model

/**
 * Result of parsing an M3U playlist.
 */
data class M3uParseResult(
    val groups: List<ChannelGroup>,
    val epgUrl: String? = null
)
