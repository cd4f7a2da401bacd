package com.obnofen.app.data.local

/**
 * Defaults leave a channel visible, unlocked and without a custom number.
 */
data class ChannelPreferenceEntity(
    val playlistId: String,
    val channelId: String,
    val hidden: Boolean = false,
    val sortOrder: Int = 0,
    val customNumber: Int? = null,
    val locked: Boolean = false,
)
