package com.obnofen.app.playback

import androidx.media3.common.C
import androidx.media3.common.text.CueGroup

object SubtitleOffsetCueTransformer {
    fun applyOffset(cueGroup: CueGroup, offsetMs: Int): CueGroup {
        // Returns the same instance when there is nothing to shift.
        if (offsetMs == 0 || cueGroup.cues.isEmpty()) return cueGroup
        // 1500 ms becomes 1,500,000 µs. Only the presentation time moves, and the cues stay
        // unchanged.
        val offsetUs = offsetMs.toLong() * 1000L
        return CueGroup(
            cueGroup.cues,
            shiftTimeUs(cueGroup.presentationTimeUs, offsetUs),
        )
    }

    private fun shiftTimeUs(timeUs: Long, offsetUs: Long): Long {
        // TIME_UNSET passes through unshifted, and shifted times clamp at zero.
        if (timeUs == C.TIME_UNSET) return timeUs
        return (timeUs + offsetUs).coerceAtLeast(0L)
    }
}
