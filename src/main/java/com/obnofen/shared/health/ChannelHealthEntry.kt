/*
 * Records the result of one stream health check for a channel in a playlist, serializable with
 * kotlinx.serialization so stored or sent entries can be decoded again.
 */
package com.obnofen.shared.health

import kotlinx.serialization.Serializable

/**
 * Only the two ids are required; missing fields decode to their defaults, with an UNKNOWN status,
 * null measurements and checkedAtMs of 0.
 */
@Serializable
data class ChannelHealthEntry(
    val playlistId: String,
    val channelId: String,
    val channelName: String = "",
    val streamUrl: String = "",
    val status: StreamHealthStatus = StreamHealthStatus.UNKNOWN,
    val timeToFirstByteMs: Long? = null,
    val httpCode: Int? = null,
    val error: String? = null,
    val checkedAtMs: Long = 0L,
    val videoWidth: Int? = null,
    val videoHeight: Int? = null,
    val frameRateFps: Float? = null,
    val thumbnailPath: String? = null
)
