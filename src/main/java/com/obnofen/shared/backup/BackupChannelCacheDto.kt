package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

/**
 * Serializable backup entry holding a playlist's cached channel data as a JSON string.
 */
@Serializable
data class BackupChannelCacheDto(
    val playlistId: String,
    val jsonPayload: String,
    val cachedAtMs: Long,
)
