package com.obnofen.app.data.local

import com.obnofen.app.data.model.Channel

data class CustomM3uChannelEntity(
    val playlistId: String,
    val channelId: String,
    val name: String,
    val group: String,
    val streamUrl: String,
    val logoUrl: String? = null,
) {
    /**
     * A blank group falls back to DEFAULT_GROUP and a blank logoUrl becomes null, so Channel never
     * gets empty strings for these.
     */
    fun toChannel(): Channel = Channel(
        id = channelId,
        name = name,
        group = group.ifBlank { DEFAULT_GROUP },
        streamUrl = streamUrl,
        logoUrl = logoUrl?.takeIf { it.isNotBlank() },
    )

    companion object {
        const val CHANNEL_ID_PREFIX = "custom:"
        const val DEFAULT_GROUP = "Inne"
    }
}
