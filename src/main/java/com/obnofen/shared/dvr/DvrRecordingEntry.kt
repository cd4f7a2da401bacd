/*
 * Holds one recorded program's metadata as an immutable serializable value, tying it to a
 * playlist, channel, stored file and optional schedule or series rule.
 */
package com.obnofen.shared.dvr

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization fills any property missing from the input with its default, so only id,
 * playlistId, channelId, channelName, title and filePath must be present when decoding.
 */
@Serializable
data class DvrRecordingEntry(
    val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val title: String,
    val programStartMs: Long? = null,
    val programEndMs: Long? = null,
    val filePath: String,
    val sizeBytes: Long = 0,
    val durationMs: Long = 0,
    val thumbnailPath: String? = null,
    val watchProgressMs: Long = 0,
    val status: RecordingStatus = RecordingStatus.COMPLETED,
    val source: RecordingSource = RecordingSource.MANUAL,
    val scheduledRecordingId: String? = null,
    /** Regra de gravação em série. */
    val seriesLinkRuleId: String? = null,
    val createdAtMs: Long = 0,
    val updatedAtMs: Long = 0,
)
