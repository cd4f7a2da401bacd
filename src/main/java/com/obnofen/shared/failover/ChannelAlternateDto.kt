package com.obnofen.shared.failover

import kotlinx.serialization.Serializable

/** Резервный URL для канала плейлиста. */
@Serializable
data class ChannelAlternateDto(
    val playlistId: String,
    val channelId: String,
    val url: String,
    val label: String = "",
    val priority: Int = 0,
)
