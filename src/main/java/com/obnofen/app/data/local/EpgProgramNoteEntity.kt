package com.obnofen.app.data.local

/**
 * Names its program by channel, playlist and start time, and keeps the title with the note.
 */
data class EpgProgramNoteEntity(
    val id: String,
    val channelId: String,
    val playlistId: String,
    val programStartMs: Long,
    val programTitle: String,
    val noteText: String,
    val updatedAtMs: Long
)
