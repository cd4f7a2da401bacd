package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * Fields with defaults may be missing from input and decode to these values.
     */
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
