/*
 * Adjusts, merges and gap-fills lists of EPG programmes. The gap-fill calls convert each programme
 * to the shared model and back by position, so both models must keep the same field order.
 */
package com.obnofen.app.data.settings

import com.obnofen.app.data.model.EpgProgram
import com.obnofen.shared.epg.EpgGapFill

/** EPG filtering, merging and gap fill; gap fill goes through the shared EpgGapFill. */
object EpgParityFilter {
    fun apply(
        programs: List<EpgProgram>,
        pastDays: Int,
        storeDescriptions: Boolean,
        offsetMinutes: Int,
        nowMs: Long = System.currentTimeMillis(),
    ): List<EpgProgram> {
        val offsetMs = offsetMinutes * 60_000L
        // pastDays is clamped to 0..14. With 2 days the cutoff is now minus 172,800,000 ms, and
        // only programmes whose shifted stop is earlier are dropped, so future entries are never
        // cut here.
        val cutoff = nowMs - pastDays.coerceIn(0, 14) * 86_400_000L
        return programs.mapNotNull { p ->
            val start = p.startMs + offsetMs
            val stop = p.stopMs + offsetMs
            if (stop < cutoff) return@mapNotNull null
            p.copy(
                startMs = start,
                stopMs = stop,
                description = if (storeDescriptions) p.description else "",
            )
        }
    }

    fun mergeByChannelAndStart(sources: List<List<EpgProgram>>): List<EpgProgram> {
        val byKey = mutableMapOf<String, EpgProgram>()
        for (list in sources) {
            for (p in list) {
                // Entries match only when channel, start and stop are all equal. The one with the
                // longer description wins, and ties keep the first one seen.
                val key = "${p.channelId}|${p.startMs}|${p.stopMs}"
                val existing = byKey[key]
                if (existing == null || p.description.length > existing.description.length) {
                    byKey[key] = p
                }
            }
        }
        // The output mixes all channels, ordered by start time only.
        return byKey.values.sortedBy { it.startMs }
    }

    fun channelsNeedingGapFill(
        programs: List<EpgProgram>,
        channelKeys: List<String>,
        windowStartMs: Long,
        windowStopMs: Long,
        coverageThreshold: Double = 0.30,
    ): List<String> =
        EpgGapFill.channelsNeedingGapFill(
            programs.map { it.toShared() },
            channelKeys,
            windowStartMs,
            windowStopMs,
            coverageThreshold,
        )

    fun fillGaps(
        primary: List<EpgProgram>,
        hub: List<EpgProgram>,
        windowStartMs: Long,
        windowStopMs: Long,
    ): List<EpgProgram> =
        EpgGapFill.fillGaps(
            primary.map { it.toShared() },
            hub.map { it.toShared() },
            windowStartMs,
            windowStopMs,
        ).map {
            // Rebuilds the app model from the shared result, by position.
            EpgProgram(
                it.channelId, it.title, it.startMs, it.stopMs, it.description, it.category, it.iconUrl,
            )
        }

    private fun EpgProgram.toShared() =
        com.obnofen.shared.model.EpgProgram(
            channelId, title, startMs, stopMs, description, category, iconUrl,
        )
}
