package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * User override of one channel's name/group/stream/EPG tag.
 */
@Entity(tableName = "channel_overrides", primaryKeys = ["playlist_id", "channel_id"])
data class ChannelOverrideEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "channel_id") val channelId: String,
    val name: String? = null,
    val group: String? = null,
    val streamUrl: String? = null,
    val epgId: String? = null
)
