package com.obnofen.app.data.local

/**
 * A new reminder starts with notified false unless the caller sets it.
 */
data class EpgReminderEntity(
    val id: String,
    val playlistId: String,
    val channelId: String,
    val programTitle: String,
    val startMs: Long,
    val notified: Boolean = false
)
