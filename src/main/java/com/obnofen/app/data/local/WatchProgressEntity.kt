package com.obnofen.app.data.local

/**
 * Playback position for one content item within a playlist; all times are in milliseconds.
 */
data class WatchProgressEntity(
    val playlistId: String,
    val contentId: String,
    val contentType: WatchContentType,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAtMs: Long,
)
