/*
 * Carries one watch-history entry, with its watch time in milliseconds, for serialized backups.
 */
package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

/**
 * Omitted channelId or contentId decode as null.
 */
@Serializable
data class BackupWatchHistoryDto(
    val id: String,
    val playlistId: String,
    val channelId: String? = null,
    val contentId: String? = null,
    val contentType: String,
    val title: String,
    val watchedAtMs: Long,
)
