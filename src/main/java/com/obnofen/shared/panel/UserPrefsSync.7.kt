package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * Defaulted fields may be absent from decoded JSON; only id, name and url are required.
     */
    @Serializable
    data class PlaylistDto(
        val id: String,
        val name: String,
        val url: String,
        val headersJson: String = "",
        val isDefault: Boolean = false,
        val isTrial: Boolean = false,
        val status: String = "unknown",
        val expiresAtMs: Long = 0L,
        val createdAtMs: Long = 0L,
        val updatedAtMs: Long = 0L,
    )

    @Serializable
    data class EpgKeywordDto(
        val id: String,
        val keyword: String,
        val enabled: Boolean = true,
        val createdAtMs: Long = 0L,
    )

    /**
     * Decoding fails unless channelId, playlistId and programStartMs are present, since they have
     * no defaults.
     */
    @Serializable
    data class EpgNoteDto(
        val id: String,
        val channelId: String,
        val playlistId: String,
        val programStartMs: Long,
        val programTitle: String = "",
        val noteText: String = "",
        val updatedAtMs: Long = 0L,
    )
}
