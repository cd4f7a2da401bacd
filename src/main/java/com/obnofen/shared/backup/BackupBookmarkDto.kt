/*
 * Serializable backup record of one bookmark, with times in milliseconds; channelId and
 * programStartMs default to null, so input lacking them still decodes.
 */
package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupBookmarkDto(
    val id: String,
    val contentType: String,
    val playlistId: String,
    val contentId: String,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val channelId: String? = null,
    val programStartMs: Long? = null,
    val createdAtMs: Long,
)
