/*
 * Room table row for a favourite program, keeping its playlist, channel, channel name and title
 * with start, end and added times in milliseconds.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "epg_favorite_programs")
data class EpgFavoriteProgramEntity(
    @PrimaryKey val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val programTitle: String,
    @ColumnInfo(name = "start_ms") val programStartMs: Long,
    @ColumnInfo(name = "end_ms") val programEndMs: Long,
    @ColumnInfo(name = "added_at_ms") val addedAtMs: Long
)
