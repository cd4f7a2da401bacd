package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * id, playlistId and channelId are required; other fields default when absent from input.
     */
    @Serializable
    data class EpgFavoriteProgramDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val programTitle: String = "",
        val programStartMs: Long = 0L,
        val programEndMs: Long = 0L,
        val addedAtMs: Long = 0L,
    )

}
