package com.obnofen.app.playback

/** Result of a single stream latency probe (time to first byte). */
data class StreamLatencyProbeResult(
    /** Time to first byte in milliseconds, or null if the probe failed. */
    val timeToFirstByteMs: Long? = null,
    val httpMethod: String = "",
    val httpCode: Int? = null,
    val error: String? = null,
) {
    val success: Boolean
        get() = timeToFirstByteMs != null && error == null
}
