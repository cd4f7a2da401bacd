/*
 * Room row holding per-playlist group settings, namely hidden flag and sort order, which default
 * to visible and 0.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "group_preferences", primaryKeys = ["playlist_id", "group_name"])
data class GroupPreferenceEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "group_name") val groupName: String,
    val hidden: Boolean = false,
    val sortOrder: Int = 0
)
