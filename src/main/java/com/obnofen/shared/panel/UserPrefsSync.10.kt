package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

// Holds the serializable favorite and group preference DTOs.
object UserPrefsSync {

    /**
     * Decoding fails without playlistId or channelId; other missing fields take their defaults.
     */
    @Serializable
    data class FavoriteDto(
        val profileId: String = "default",
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val addedAt: Long = 0
    )

    /**
     * A missing hidden or sortOrder decodes as false or 0.
     */
    @Serializable
    data class GroupPrefDto(
        val playlistId: String,
        val groupName: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0
    )
}
