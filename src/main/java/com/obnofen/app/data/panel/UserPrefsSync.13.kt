package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * Decoding fails without playlistId or channelId; other absent fields take these defaults.
     */
    @Serializable
    data class FavoriteDto(
        val profileId: String = "default",
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val addedAt: Long = 0L
    )

    /**
     * Absent hidden or sortOrder decode as visible and 0.
     */
    @Serializable
    data class GroupPrefDto(
        val playlistId: String,
        val groupName: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0
    )
}
