/*
 * Room row marking a channel as a favorite, with its name and the time it was added.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key spans profile, playlist and channel, so each profile keeps its own favorites per
 * playlist.
 */
@Entity(tableName = "favorites", primaryKeys = ["profile_id", "playlist_id", "channel_id"])
data class FavoriteEntity(
    @ColumnInfo(name = "profile_id") val profileId: String = LocalProfileEntity.DEFAULT_ID,
    @ColumnInfo(name = "channel_id") val channelId: String,
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    val channelName: String,
    val addedAt: Long
)
