/*
 * Maps the local latency-probe type onto the shared health types, in both directions. Each
 * function passes its fields by name to a shared builder, so both sides share one construction
 * path. The reverse builder first builds a shared result and then copies it.
 */
package com.obnofen.app.playback

import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.buildChannelHealthEntryFromProbe
import com.obnofen.shared.health.buildStreamProbeResult
import com.obnofen.shared.health.StreamProbeResult

fun StreamLatencyProbeResult.toChannelHealthEntry(
  playlistId: String,
  channelId: String,
  channelName: String,
  streamUrl: String
): ChannelHealthEntry =
  buildChannelHealthEntryFromProbe(
    playlistId = playlistId,
    channelId = channelId,
    channelName = channelName,
    streamUrl = streamUrl,
    success = success,
    error = error,
    httpCode = httpCode,
    timeToFirstByteMs = timeToFirstByteMs
  )

fun StreamLatencyProbeResult.toStreamProbeResult(): StreamProbeResult =
  buildStreamProbeResult(
    success = success,
    error = error,
    httpCode = httpCode,
    timeToFirstByteMs = timeToFirstByteMs,
    httpMethod = httpMethod
  )

/**
 * An empty httpMethod is the default when the caller gives none.
 */
fun buildLatencyProbeResult(
  success: Boolean,
  error: String?,
  httpCode: Int?,
  timeToFirstByteMs: Long?,
  httpMethod: String = ""
): StreamLatencyProbeResult {
  val shared =
    buildStreamProbeResult(
      success = success,
      error = error,
      httpCode = httpCode,
      timeToFirstByteMs = timeToFirstByteMs,
      httpMethod = httpMethod
    )
  // The local result takes its fields from the shared result rather than the raw arguments, so
  // both types carry the same values.
  return StreamLatencyProbeResult(
    timeToFirstByteMs = shared.timeToFirstByteMs,
    httpCode = shared.httpCode,
    httpMethod = shared.httpMethod,
    error = shared.error
  )
}
