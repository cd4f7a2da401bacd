package com.obnofen.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Leftmost-prefix rule lets the profileId+title index also serve lookups by profileId alone.
 */
@Entity(
    tableName = "playback_bookmark",
    indices = [
        Index(value = ["profileId", "title"]),
        Index(value = ["channelId"]),
        Index(value = ["playlistId"]),
    ],
)
data class PlaybackBookmarkEntity(
    @PrimaryKey
    val id: String,
    val profileId: String,
    val contentType: BookmarkContentType,
    val playlistId: String,
    val contentId: String,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val channelId: String? = null,
    val programStartMs: Long? = null,
    val createdAtMs: Long,
)
