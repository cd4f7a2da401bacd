package com.obnofen.app.playback

/**
 * Estimates playback frame rate from consecutive frame release timestamps, as the
 * median of the most recent per-frame rates.
 */
internal class FrameRateProbe {
    private val samples = FloatArray(SAMPLE_COUNT)
    private var sampleIndex = 0
    private var sampleCount = 0
    private var lastReleaseNs = 0L

    /**
     * Returns a stable estimated frame rate, or `0` until enough intervals have been observed.
     */
    fun note(releaseTimeNs: Long): Float {
        // The first call only records a baseline. Timestamps that do not increase add no sample.
        if (lastReleaseNs > 0L && releaseTimeNs > lastReleaseNs) {
            val intervalSec = (releaseTimeNs - lastReleaseNs) / 1_000_000_000f
            // Only intervals from 6 ms to 120 ms count, roughly 8.3 to 166.7 fps. Out-of-range
            // gaps still move the baseline.
            if (intervalSec in MIN_FRAME_SEC..MAX_FRAME_SEC) {
                samples[sampleIndex] = 1f / intervalSec
                sampleIndex = (sampleIndex + 1) % SAMPLE_COUNT
                if (sampleCount < SAMPLE_COUNT) sampleCount++
            }
        }
        lastReleaseNs = releaseTimeNs
        if (sampleCount < MIN_SAMPLES) return 0f
        val sorted = FloatArray(sampleCount) { i ->
            val idx = (sampleIndex - sampleCount + i + SAMPLE_COUNT) % SAMPLE_COUNT
            samples[idx]
        }
        sorted.sort()
        // With an even count this returns the upper median, so 8 samples give index 4.
        return sorted[sampleCount / 2]
    }

    fun reset() {
        lastReleaseNs = 0L
        // Old sample values stay in the array but are hidden once the count is zero.
        sampleCount = 0
        sampleIndex = 0
    }

    private companion object {
        const val SAMPLE_COUNT = 24
        const val MIN_SAMPLES = 8
        const val MIN_FRAME_SEC = 0.006f
        const val MAX_FRAME_SEC = 0.12f
    }
}
