/*
 * Throw helpers returning Nothing, plus a parser that maps a probe's failure message to a
 * LatencyException case.
 */
package com.obnofen.shared.latency

@Throws(LatencyException.ProbeFailed::class)
internal fun latencyProbeFailed(): Nothing = throw LatencyException.ProbeFailed

@Throws(LatencyException.DrmBlocked::class)
internal fun latencyDrmBlocked(): Nothing = throw LatencyException.DrmBlocked

@Throws(LatencyException.Http::class)
internal fun latencyHttpError(
    code: Int,
): Nothing = throw LatencyException.Http(code)

/**
 * The checks run in order and are mostly strict. "HTTP 503" or "http 404 " gives Http with that
 * code, and " DRM " gives DrmBlocked, but "drm" does not. Null, blank, "HTTP abc" or any other
 * text gives ProbeFailed.
 */
internal fun latencyExceptionFromProbeMessage(message: String?): LatencyException =
    when {
        message.isNullOrBlank() -> LatencyException.ProbeFailed
        message.trim() == "DRM" -> LatencyException.DrmBlocked
        message.startsWith("HTTP ", ignoreCase = true) ->
            message
                .substring("HTTP ".length)
                .trim()
                .toIntOrNull()
                ?.let { LatencyException.Http(it) }
                ?: LatencyException.ProbeFailed

        else -> LatencyException.ProbeFailed
    }
