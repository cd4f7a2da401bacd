/*
 * Goes through the enabled series-link rules in turn and adds up, across them, how many recordings
 * were scheduled and how many were skipped for conflicts. For each rule, scanRule finds the
 * channel in the decoded channel cache and picks that channel's future guide entries whose titles
 * match. Each entry not yet taken becomes a candidate recording that is stored and handed to
 * WorkScheduler. Recordings added during the scan join an in-memory list, so later programmes are
 * checked against them too.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.RecordingConflict
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.playback.SeriesLinkScanResult
import com.obnofen.shared.dvr.RecordingSeriesTitle
import java.util.UUID

/**
 * Series link: for each enabled rule, schedules a recording of every upcoming programme on the rule's channel
 * whose title matches the rule's pattern and that is not scheduled yet. A programme that overlaps a scheduled
 * recording is moved clear of it when conflict auto-resolve is on, else skipped. The counts go out as output.
 */
class SeriesLinkScanWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val store = (applicationContext as ObnofenApp).localStore
        // Read once per run, so a change to the setting during a scan only takes effect on the
        // next run.
        val autoResolve = store.isDvrConflictAutoResolveEnabled()
        var result = SeriesLinkScanResult()
        for (rule in store.getEnabledSeriesLinkRules()) {
            // The clock is read again for each rule, so a programme that starts while an earlier
            // rule is being scanned no longer counts as upcoming.
            val ruleResult = scanRule(store, rule, autoResolve, System.currentTimeMillis())
            result = SeriesLinkScanResult(
                result.scheduledCount + ruleResult.scheduledCount,
                result.skippedConflictCount + ruleResult.skippedConflictCount,
            )
        }
        // Returns success even when there are no rules or nothing matched. Both counts are then
        // zero.
        return Result.success(
            workDataOf(KEY_SCHEDULED to result.scheduledCount, KEY_SKIPPED_CONFLICTS to result.skippedConflictCount),
        )
    }

    private suspend fun scanRule(
        store: LocalStore,
        rule: SeriesLinkRuleEntity,
        autoResolve: Boolean,
        nowMs: Long,
    ): SeriesLinkScanResult {
        // The stream URL comes from the channel cache: a channel no longer there cannot be recorded.
        val channel = store.getChannelCache(rule.playlistId)
            ?.let { cache -> runCatching { ChannelCache.decodeChannelLoad(cache.jsonPayload) }.getOrNull() }
            ?.groups?.flatMap { it.channels }
            ?.firstOrNull { it.id == rule.channelId }
            ?: return SeriesLinkScanResult()
        // Guide entries are matched on the channel's EPG id when it is set and not blank, and on
        // its channel id otherwise.
        val epgKey = channel.epgId?.takeIf { it.isNotBlank() } ?: channel.id
        // Only programmes that start strictly after now are taken, so one already running is left
        // out.
        val programs = store.getEpgCache(rule.playlistId)
            ?.let { cache -> runCatching { ChannelCache.decodeEpg(cache.jsonPayload) }.getOrNull() }
            .orEmpty()
            .filter { it.channelId == epgKey && it.startMs > nowMs }
            .filter { RecordingSeriesTitle.matchesSeriesTitle(rule.titlePattern, it.title) }
        // A mutable copy of the scheduled recordings that grows as this scan adds recordings.
        val scheduled = store.getScheduledRecordings().toMutableList()
        var added = 0
        var skipped = 0
        for (program in programs) {
            // Already scheduled means the same channel id and the same start time. Titles are not
            // compared, so any recording in that slot blocks the programme.
            if (scheduled.any { it.channelId == rule.channelId && it.startMs == program.startMs }) continue
            val candidate = ScheduledRecordingEntity(
                id = UUID.randomUUID().toString(),
                playlistId = rule.playlistId,
                channelId = rule.channelId,
                channelName = rule.channelName,
                streamUrl = channel.streamUrl,
                title = program.title,
                startMs = program.startMs,
                endMs = program.stopMs,
                repeatType = RecordingRepeatType.NONE.name,
                paddingBeforeMin = rule.paddingBeforeMin,
                paddingAfterMin = rule.paddingAfterMin,
                createdAtMs = nowMs,
                seriesLinkRuleId = rule.id,
            )
            // With no conflict the candidate is used as is. With conflicts, auto-resolve asks
            // RecordingConflict for a shifted version, and with auto-resolve off the result is
            // null, which counts as a skip.
            val recording = when {
                RecordingConflict.detectConflicts(candidate, scheduled).isEmpty() -> candidate
                autoResolve -> RecordingConflict.autoResolveByShift(candidate, scheduled)
                else -> null
            }
            if (recording == null) {
                skipped++
                continue
            }
            // The recording is stored before its alarm is scheduled, then added to the list so
            // later programmes in this scan see that slot as taken.
            store.upsertScheduledRecording(recording)
            WorkScheduler.scheduleRecording(applicationContext, recording)
            scheduled += recording
            added++
        }
        return SeriesLinkScanResult(added, skipped)
    }

    companion object {
        /**
         * The two keys below name the counts in the output data returned by doWork.
         */
        const val WORK_NAME = "series_link_scan"
        const val KEY_SCHEDULED = "scheduled_count"
        const val KEY_SKIPPED_CONFLICTS = "skipped_conflict_count"
    }
}
