/*
 * Room row for one program reminder keyed by id; notified starts false and startMs maps to column
 * start_ms.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "epg_reminders")
data class EpgReminderEntity(
    @PrimaryKey val id: String,
    val playlistId: String,
    val channelId: String,
    val programTitle: String,
    @ColumnInfo(name = "start_ms") val startMs: Long,
    val notified: Boolean = false
)
