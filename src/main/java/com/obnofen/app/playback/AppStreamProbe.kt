/*
 * Adapts StreamLatencyProbe's time-to-first-byte measurement to the shared StreamProbe interface
 * through toStreamProbeResult.
 */
package com.obnofen.app.playback

import com.obnofen.shared.health.StreamProbe
import com.obnofen.shared.health.StreamProbeResult

class AppStreamProbe(
    private val delegate: StreamLatencyProbe = StreamLatencyProbe(),
) : StreamProbe {
    override suspend fun probe(url: String): StreamProbeResult =
        delegate.measureTimeToFirstByte(url).toStreamProbeResult()
}
