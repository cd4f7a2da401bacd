/*
 * Holds a shared, volatile audio offset; readers get it clamped to -1000..1000 ms, and any nonzero
 * value forces PCM.
 */
package com.obnofen.app.playback

import kotlin.ranges.coerceIn

object AudioOffsetState {
    const val MIN_MS: Int = -1000
    const val MAX_MS: Int = 1000

    @Volatile
    var offsetMs: Int = 0

    fun effectiveOffsetMs(): Int = offsetMs.coerceIn(MIN_MS, MAX_MS)

    fun shouldForcePcm(): Boolean = effectiveOffsetMs() != 0
}
