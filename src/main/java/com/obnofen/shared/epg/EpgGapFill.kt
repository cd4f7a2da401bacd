package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram

internal object EpgGapFill {
    /**
     * Picks which channels should be topped up from the hub for a time window.
     * A channel qualifies when it has no programs or its coverage fraction is below [coverageThreshold].
     */
    fun channelsNeedingGapFill(
        programs: List<EpgProgram>,
        channelKeys: List<String>,
        windowStartMs: Long,
        windowStopMs: Long,
        coverageThreshold: Double = 0.30,
    ): List<String> {
        // An empty or inverted window selects no channels, which also keeps windowMs above zero
        // for the division below.
        if (windowStopMs <= windowStartMs) return emptyList()
        val windowMs = (windowStopMs - windowStartMs).toDouble()
        return channelKeys
            .asSequence()
            .mapNotNull { it.trim().takeIf(String::isNotBlank) }
            .distinct()
            .filter { key ->
                val channelPrograms = programs.filter { epgIdsMatch(it.channelId, key) }
                // A channel with no matching programs always qualifies, whatever the threshold.
                if (channelPrograms.isEmpty()) return@filter true
                // Each program counts only its part inside the window; overlapping programs add
                // twice, so coverage can exceed 1.0. Example: a 120-minute window with one
                // 30-minute program gives 0.25, below 0.30.
                val coveredMs = channelPrograms.sumOf { program ->
                    val start = maxOf(program.startMs, windowStartMs)
                    val stop = minOf(program.stopMs, windowStopMs)
                    (stop - start).coerceAtLeast(0L)
                }
                coveredMs / windowMs < coverageThreshold
            }
            .toList()
    }

    /**
     * Adds hub programs that overlap the window and do not collide with primary programs.
     * Primary guide data always wins on time overlap.
     */
    fun fillGaps(
        primary: List<EpgProgram>,
        hub: List<EpgProgram>,
        windowStartMs: Long,
        windowStopMs: Long,
    ): List<EpgProgram> {
        if (hub.isEmpty()) return primary
        val additions = hub.asSequence()
            .filter { it.stopMs > windowStartMs && it.startMs < windowStopMs }
            .filter { candidate ->
                primary.none {
                    // Overlap is strict, so a hub program starting exactly when a primary one ends
                    // is kept.
                    epgIdsMatch(it.channelId, candidate.channelId) &&
                        it.startMs < candidate.stopMs &&
                        it.stopMs > candidate.startMs
                }
            }
            .toList()
        if (additions.isEmpty()) return primary
        // Only re-sorted when something was added; sortedBy is stable, so equal start times keep
        // primary first.
        return (primary + additions).sortedBy { it.startMs }
    }
}
