package com.obnofen.app.data.local

/**
 * User override of one channel's name/group/stream/EPG tag.
 */
data class ChannelOverrideEntity(
    val playlistId: String,
    val channelId: String,
    val name: String? = null,
    val group: String? = null,
    val streamUrl: String? = null,
    val epgId: String? = null
)
