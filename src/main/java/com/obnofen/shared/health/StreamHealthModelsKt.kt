/*
 * Copies a StreamProbeResult's status, timing, HTTP code, error and check time into a
 * ChannelHealthEntry keyed by playlist, channel and URL.
 */
package com.obnofen.shared.health

fun StreamProbeResult.toChannelHealthEntry(
    playlistId: String,
    channelId: String,
    channelName: String,
    streamUrl: String,
): ChannelHealthEntry = ChannelHealthEntry(
    playlistId = playlistId,
    channelId = channelId,
    channelName = channelName,
    streamUrl = streamUrl,
    status = status,
    timeToFirstByteMs = timeToFirstByteMs,
    httpCode = httpCode,
    error = error,
    checkedAtMs = checkedAtMs,
)
