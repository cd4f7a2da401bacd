package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    // ─── JSON tipleri ────────────────────────────────────────────────────────
    @Serializable
    data class LockedGroupDto(
        val playlistId: String,
        val groupName: String,
    )

    /**
     * Only playlistId and channelId are required; the defaulted fields may be absent from decoded
     * JSON.
     */
    @Serializable
    data class NowPlayingDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val startedAtMs: Long = 0L,
        val deviceId: String = "",
    )

}
