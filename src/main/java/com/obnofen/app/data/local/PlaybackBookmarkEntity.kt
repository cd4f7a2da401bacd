/*
 * Room row for a saved playback position, indexed by profile and title, by channel and by
 * playlist. contentType is stored in the "mode" column and createdAtMs in "saved_at_ms", so
 * queries must use those column names. For timeshift entries, LocalStore puts the offset behind
 * live in positionMs.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "playback_bookmarks",
    indices = [
        Index(value = ["profile_id", "title"]),
        Index(value = ["channel_id"]),
        Index(value = ["playlist_id"]),
    ],
)
data class PlaybackBookmarkEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "profile_id") val profileId: String,
    @ColumnInfo(name = "mode") val contentType: BookmarkContentType,
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    val contentId: String,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    @ColumnInfo(name = "channel_id") val channelId: String? = null,
    val programStartMs: Long? = null,
    @ColumnInfo(name = "saved_at_ms") val createdAtMs: Long,
)
