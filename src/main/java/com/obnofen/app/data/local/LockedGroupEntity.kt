/*
 * Room row marking one playlist group as locked; the playlist id and group name together form the
 * primary key.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo

import androidx.room.Entity

@Entity(
    tableName = "locked_groups",
    primaryKeys = ["playlist_id", "group_name"],
)
data class LockedGroupEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "group_name") val groupName: String,
)
