package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * CustomM3uChannelDto's logoUrl defaults to null, so entries without a logo still deserialize.
 */
object UserPrefsSync {

    /**
     * Serializable entry for a channel of a custom M3U playlist.
     */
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
