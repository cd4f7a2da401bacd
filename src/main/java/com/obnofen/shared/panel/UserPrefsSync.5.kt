package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Holds no state; only groups nested serializable DTOs under one name.
 */
object UserPrefsSync {
    // A channel entry of a custom M3U playlist.
    @Serializable
    data class CustomM3uChannelDto(
        val playlistId: String,
        val channelId: String,
        val name: String,
        val group: String,
        val streamUrl: String,
        val logoUrl: String? = null,
    )
}
