package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Holds serializable reminder DTOs; fields with defaults may be absent when decoding.
 */
object UserPrefsSync {

    // ── EPG reminders ─────────────────────────────────────────────────────────

    @Serializable
    data class EpgReminderDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val programTitle: String = "",
        val startMs: Long = 0L,
        val notified: Boolean = false,
    )
}
