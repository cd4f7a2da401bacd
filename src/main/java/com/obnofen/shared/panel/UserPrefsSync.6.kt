package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Holds no state; it only groups the serializable transfer classes, so nested types are referenced
 * as UserPrefsSync.<Name>.
 */
object UserPrefsSync {

    // Serializable transfer class for a favourite EPG program; the fields after channelId are
    // optional and fall back to their defaults.
    @Serializable
    data class EpgFavoriteProgramDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val programTitle: String = "",
        val programStartMs: Long = 0,
        val programEndMs: Long = 0,
        val addedAtMs: Long = 0,
    )

}
