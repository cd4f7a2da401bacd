package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

// Serializable data transfer classes for a locked playlist group and for the now-playing state.
object UserPrefsSync {

    /**
     * Both fields lack defaults, so decoding fails if either is absent, unlike NowPlayingDto's
     * optional fields.
     */
    @Serializable
    data class LockedGroupDto(val playlistId: String, val groupName: String)

    // Device-synced "now playing" state.
    @Serializable
    data class NowPlayingDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val startedAtMs: Long = 0L,
        val deviceId: String = ""
    )

}
