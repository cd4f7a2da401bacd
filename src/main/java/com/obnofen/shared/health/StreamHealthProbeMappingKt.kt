/*
 * Turns one stream probe's raw outcome (success flag, error text, HTTP code, time to first byte)
 * into a StreamHealthStatus, then into probe results, channel entries and batch summaries. Both
 * builders classify through classifyStreamHealthFromProbe, so they give the same status for the
 * same inputs. Progress and summary text is built by plain placeholder replacement.
 */
package com.obnofen.shared.health

import com.obnofen.shared.errors.UserFacingErrorMapper
import com.obnofen.shared.i18n.UserFacingErrorStrings
import com.obnofen.shared.latency.latencyExceptionFromProbeMessage

const val PLAYBACK_FAILURE_DEBOUNCE_MS: Long = 2_000L
fun classifyStreamHealthFromProbe(
    success: Boolean,
    error: String?,
    httpCode: Int?,
    timeToFirstByteMs: Long?,
): StreamHealthStatus = when {
    // DRM is checked before success, so a successful probe reporting the "DRM" error is still DRM.
    error == "DRM" -> StreamHealthStatus.DRM
    success -> StreamHealthStatus.ALIVE
    // Only reached on failure: 403 or 451 means GEOBLOCKED even when error text is present.
    httpCode == 403 || httpCode == 451 -> StreamHealthStatus.GEOBLOCKED
    // Error text with no first-byte time means nothing came back; a failure with error null, or
    // with a measured first byte such as a 500, is DEAD.
    error != null && timeToFirstByteMs == null -> StreamHealthStatus.UNRESPONSIVE
    else -> StreamHealthStatus.DEAD
}

/**
 * checkedAtMs defaults to the clock reading at call time.
 */
fun buildStreamProbeResult(
    success: Boolean,
    error: String?,
    httpCode: Int?,
    timeToFirstByteMs: Long?,
    httpMethod: String = "",
    checkedAtMs: Long = System.currentTimeMillis(),
): StreamProbeResult = StreamProbeResult(
    status = classifyStreamHealthFromProbe(success, error, httpCode, timeToFirstByteMs),
    timeToFirstByteMs = timeToFirstByteMs,
    httpMethod = httpMethod,
    httpCode = httpCode,
    error = error,
    checkedAtMs = checkedAtMs,
)

/**
 * Builds the same entry as buildStreamProbeResult followed by toChannelHealthEntry, without the
 * intermediate result.
 */
fun buildChannelHealthEntryFromProbe(
    playlistId: String,
    channelId: String,
    channelName: String,
    streamUrl: String,
    success: Boolean,
    error: String?,
    httpCode: Int?,
    timeToFirstByteMs: Long?,
    checkedAtMs: Long = System.currentTimeMillis(),
): ChannelHealthEntry {
    val status = classifyStreamHealthFromProbe(success, error, httpCode, timeToFirstByteMs)
    return ChannelHealthEntry(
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
}

fun summarizeHealthProbeStatuses(statuses: Collection<StreamHealthStatus>): HealthProbeSummary {
    // UNKNOWN is counted in total but in no bucket, so the buckets can sum to less than total; an
    // empty collection gives all zeros.
    val counts = statuses.groupingBy { it }.eachCount()
    return HealthProbeSummary(
        total = statuses.size,
        alive = counts[StreamHealthStatus.ALIVE] ?: 0,
        dead = counts[StreamHealthStatus.DEAD] ?: 0,
        unresponsive = counts[StreamHealthStatus.UNRESPONSIVE] ?: 0,
        geoblocked = counts[StreamHealthStatus.GEOBLOCKED] ?: 0,
        drm = counts[StreamHealthStatus.DRM] ?: 0,
    )
}

/**
 * Placeholders are swapped as plain text, and ones missing from the template are skipped, e.g.
 * "%1$d of %6$d" with 3 alive of 5 gives "3 of 5".
 */
fun formatHealthProbeSummary(summary: HealthProbeSummary, template: String): String = template
    .replace("%1\$d", summary.alive.toString())
    .replace("%2\$d", summary.dead.toString())
    .replace("%3\$d", summary.unresponsive.toString())
    .replace("%4\$d", summary.geoblocked.toString())
    .replace("%5\$d", summary.drm.toString())
    .replace("%6\$d", summary.total.toString())

fun formatHealthProbeProgress(detail: String, template: String): String =
    template.replace("%1\$s", detail)

/**
 * Example: 2, 10, "News" gives "2/10 · News".
 */
fun formatHealthProbeBulkProgress(current: Int, total: Int, channelName: String): String =
    "$current/$total · $channelName"

fun formatHealthProbeBulkInit(total: Int): String = "0/$total"

fun formatHealthProbeTuneProgress(channelName: String, template: String): String =
    template.replace("%1\$s", channelName)

fun formatHealthProbeChannelProgress(channelName: String): String = channelName

fun userFacingErrorFromProbeMessage(
    message: String?,
    strings: UserFacingErrorStrings,
    fallback: String? = null,
): String = UserFacingErrorMapper.resolve(
    latencyExceptionFromProbeMessage(message),
    strings,
    fallback,
)

/**
 * Same as above, but resolves the HealthProbeException mapping of the message.
 */
fun userFacingErrorFromHealthProbeMessage(
    message: String?,
    strings: UserFacingErrorStrings,
    fallback: String? = null,
): String = UserFacingErrorMapper.resolve(
    healthProbeExceptionFromProbeMessage(message),
    strings,
    fallback,
)
