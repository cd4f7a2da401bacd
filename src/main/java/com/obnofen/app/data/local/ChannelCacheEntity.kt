package com.obnofen.app.data.local

/** Cached channel list for one playlist (groups serialized as JSON). */
data class ChannelCacheEntity(
    val playlistId: String,
    val jsonPayload: String,
    val cachedAtMs: Long
)
