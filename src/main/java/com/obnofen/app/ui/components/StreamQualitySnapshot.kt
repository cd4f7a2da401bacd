/*
 * Holds one reading of playback quality. The labels default to null and the counters to zero.
 */
package com.obnofen.app.ui.components

internal data class StreamQualitySnapshot(
    val resolution: String? = null,
    val videoBitrateLabel: String? = null,
    val audioCodec: String? = null,
    val bufferedDurationMs: Long = 0L,
    val droppedFrames: Long = 0L,
)
