package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cached channel list for one playlist (groups serialized as JSON). */
@Entity(tableName = "channels_cache")
data class ChannelCacheEntity(
    @PrimaryKey @ColumnInfo(name = "playlist_id") val playlistId: String,
    val jsonPayload: String,
    val cachedAtMs: Long
)
