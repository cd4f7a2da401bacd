package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

/**
 * Serializable backup entry for a favorite channel.
 */
@Serializable
data class BackupFavoriteDto(
    val playlistId: String,
    val channelId: String,
    val channelName: String = "",
    val addedAt: Long = 0L,
)
