package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Pairs a playlist with one group name; the composite key keeps each pair once.
 */
@Entity(tableName = "kids_allowed_groups", primaryKeys = ["playlist_id", "group_name"])
data class KidsAllowedGroupEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "group_name") val groupName: String
)
