/*
 * Checks cached EPG programmes against every enabled keyword alert, as a background work job. Each
 * playlist cache is decoded, and its channels are resolved into a map shared across the run. Each
 * notifiable programme that matches an alert gets a notification, unless its computed id is
 * already recorded. The store keeps those ids, pruned with the current time before each scan, so
 * repeat runs do not notify twice.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.epg.EpgKeywordMatcher
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.playlist.ChannelRules

/**
 * Scans cached EPG for notify-keyword matches and posts a notification per new program occurrence.
 */
class EpgKeywordScanWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        val alerts = store.getEnabledEpgKeywordAlerts()
        // With no enabled alerts, the periodic scan stops (until an alert is added) before pruning or
        // reading any cache.
        if (alerts.isEmpty()) {
            WorkScheduler.cancelEpgKeywordScan(applicationContext)
            return Result.success()
        }

        // Taken once, so pruning and every isNotifiableProgram check use the same instant.
        val nowMs = System.currentTimeMillis()
        store.pruneEpgKeywordNotifications(nowMs)
        val notified = store.getEpgKeywordNotifiedIds()
        // Keys are (playlist id, EPG id) pairs, filled at most once per playlist by
        // resolveChannelNames and reused for all programmes.
        val channelByKey = mutableMapOf<Pair<String, String>, Channel?>()

        for (cache in store.getAllEpgCache()) {
            // A cache whose payload throws while decoding is skipped, so one bad entry does not
            // fail the whole run.
            val programs = runCatching { ChannelCache.decodeEpg(cache.jsonPayload) }.getOrNull()
                ?: continue
            resolveChannelNames(store, cache.playlistId, channelByKey)
            for (program in programs) {
                if (!EpgKeywordMatcher.isNotifiableProgram(program, nowMs)) continue
                for (alert in alerts) {
                    if (!EpgKeywordMatcher.matchesKeyword(alert.keyword, program.title, program.description)) {
                        continue
                    }
                    val notificationId = EpgKeywordMatcher.matchNotificationId(
                        keywordId = alert.id,
                        playlistId = cache.playlistId,
                        channelId = program.channelId,
                        startMs = program.startMs,
                    )
                    // The id combines alert, playlist, channel and start time, so the same
                    // programme can still notify for a different alert.
                    if (notificationId in notified) continue
                    // Null when the playlist or its channels could not be resolved, or when no
                    // channel carries this EPG id.
                    val channel = channelByKey[cache.playlistId to program.channelId]
                    EpgKeywordNotifier.showMatch(
                        context = applicationContext,
                        playlistId = cache.playlistId,
                        program = program,
                        keyword = alert.keyword,
                        channelName = channel?.name,
                        channelId = channel?.id ?: program.channelId,
                    )
                    store.markEpgKeywordNotified(notificationId)
                    // Also added in memory, so a duplicate programme with the same channel and
                    // start later in this run is not notified again.
                    notified.add(notificationId)
                }
            }
        }
        return Result.success()
    }

    private suspend fun resolveChannelNames(
        store: LocalStore,
        playlistId: String,
        out: MutableMap<Pair<String, String>, Channel?>,
    ) {
        // A playlist already present in the map was resolved earlier in this run.
        if (out.keys.any { it.first == playlistId }) return
        // A missing channel cache or playlist leaves the map without entries, so its notifications
        // carry no channel name.
        val channelCache = store.getChannelCache(playlistId) ?: return
        val playlist = store.getPlaylists().firstOrNull { it.id == playlistId } ?: return
        // The channels as the list shows them, so a hand-picked EPG id is kept.
        val channels = runCatching { ChannelRules.load(store, playlistId).apply(ChannelCache.decodeChannelLoad(channelCache.jsonPayload).groups, playlist, showHidden = true) }
            .getOrNull()
            ?.flatMap { it.channels }
            ?: return
        for (channel in channels) {
            // Keyed by the EPG id programmes carry: the epgId if set, else the channel id.
            out[playlistId to (channel.epgId?.takeIf { it.isNotBlank() } ?: channel.id)] = channel
        }
    }

    companion object {
        const val WORK_NAME = "epg_keyword_scan"
    }
}
