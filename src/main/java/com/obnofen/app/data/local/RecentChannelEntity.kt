/*
 * Room row for a recently watched channel; the key on playlist_id and channel_id keeps one row per
 * channel in each playlist, updated in place by each upsert.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "recent_channels", primaryKeys = ["playlist_id", "channel_id"])
data class RecentChannelEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "channel_id") val channelId: String,
    @ColumnInfo(name = "channel_name") val channelName: String,
    @ColumnInfo(name = "watched_at_ms") val watchedAtMs: Long
)
