/*
 * Room entity holding display settings per playlist and channel; the composite key lets one
 * channel ID carry different settings in each playlist.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "channel_preferences", primaryKeys = ["playlist_id", "channel_id"])
data class ChannelPreferenceEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "channel_id") val channelId: String,
    val hidden: Boolean = false,
    val sortOrder: Int = 0,
    val customNumber: Int? = null,
    val locked: Boolean = false,
)
