package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * In WatchProgressDto, only playlistId, contentId and contentType are required when decoding;
 * other fields default.
 */
object UserPrefsSync {
    // One saved playback position for a content item of a playlist.
    @Serializable
    data class WatchProgressDto(
        val playlistId: String,
        val contentId: String,
        val contentType: String,
        val title: String = "",
        val positionMs: Long = 0L,
        val durationMs: Long = 0L,
        val updatedAtMs: Long = 0L,
    )
}
