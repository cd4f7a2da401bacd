/*
 * Room table row keeping note text for one program, alongside its channel, playlist, start time,
 * title and last update time.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "epg_program_notes")
data class EpgProgramNoteEntity(
    @PrimaryKey @ColumnInfo(name = "program_id") val id: String,
    val channelId: String,
    val playlistId: String,
    val programStartMs: Long,
    val programTitle: String,
    val noteText: String,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long
)
