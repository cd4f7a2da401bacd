/*
 * Room row recording how far one item was played, its duration, when that was saved and whether it
 * finished.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows one row per content id within each playlist; the same id may repeat
 * across playlists.
 */
@Entity(tableName = "watch_progress", primaryKeys = ["playlist_id", "content_id"])
data class WatchProgressEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "content_id") val contentId: String,
    val contentType: WatchContentType,
    val title: String,
    val positionMs: Long,
    @ColumnInfo(name = "duration_ms") val durationMs: Long,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long,
    @ColumnInfo(name = "is_finished") val isFinished: Boolean = false,
)
