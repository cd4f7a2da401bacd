package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Reminder fields that have defaults may be absent when decoding; the defaults fill them.
 */
object UserPrefsSync {

    /** Serializable EPG reminder entry. */
    @Serializable
    data class EpgReminderDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val programTitle: String = "",
        val startMs: Long = 0,
        val notified: Boolean = false,
    )

}
