package com.obnofen.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexed columns speed lookups by profile or playlist and sorting by watch time.
 */
@Entity(
    tableName = "watch_history",
    indices = [Index("profileId"), Index("playlistId"), Index("watchedAtMs")]
)
data class WatchHistoryEntity(
    @PrimaryKey val id: String,
    val profileId: String,
    val playlistId: String,
    val channelId: String? = null,
    val contentId: String? = null,
    val contentType: WatchHistoryContentType,
    val title: String,
    val watchedAtMs: Long                    // epoch ms
)
