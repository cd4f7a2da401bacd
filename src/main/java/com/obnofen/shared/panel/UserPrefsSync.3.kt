package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Only playlistId and channelId are required when decoding; absent fields take their defaults.
 */
object UserPrefsSync {

    // Holds one channel's playlist, visibility, sort order, custom number and lock state.
    @Serializable
    data class ChannelPrefDto(
        val playlistId: String,
        val channelId: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0,
        val customNumber: Int? = null,
        val locked: Boolean = false,
    )
}
