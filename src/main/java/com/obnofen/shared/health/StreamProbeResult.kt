package com.obnofen.shared.health

/** One probe of a stream URL, with its status already classified. */
data class StreamProbeResult(
    val status: StreamHealthStatus,
    val timeToFirstByteMs: Long?,
    val httpMethod: String,
    val httpCode: Int?,
    val error: String?,
    val checkedAtMs: Long,
) {
    /** True when the stream answered and is playable, i.e. classified [StreamHealthStatus.ALIVE]. */
    val success: Boolean get() = status == StreamHealthStatus.ALIVE
}
