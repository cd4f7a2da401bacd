/*
 * Room row for one watch-history entry, keyed by a string id and indexed for lookups by profile,
 * playlist and watch time.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The playlistId index uses the property name, since that column is not renamed.
 */
@Entity(
    tableName = "watch_history",
    indices = [Index("profile_id"), Index("playlistId"), Index("watched_at_ms")]
)
data class WatchHistoryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "profile_id") val profileId: String,
    val playlistId: String,
    val channelId: String? = null,
    val contentId: String? = null,
    val contentType: WatchHistoryContentType,
    val title: String,
    @ColumnInfo(name = "watched_at_ms") val watchedAtMs: Long                    // epoch ms
)
