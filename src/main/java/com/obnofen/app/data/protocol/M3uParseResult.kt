package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.ChannelGroup

/**
 * Result of parsing an M3U playlist.
 * Contains the channel groups and the EPG URL, if any.
 */
data class M3uParseResult(
    val groups: List<ChannelGroup>,
    val epgUrl: String? = null
)
