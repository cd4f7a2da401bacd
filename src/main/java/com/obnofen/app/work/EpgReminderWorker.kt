/*
 * Periodic worker that posts a notification for each stored EPG reminder whose program start is
 * close. Each run first asks the store to delete past reminders and past favorite programs, and
 * only then reads the pending reminders. Reminders get channel display names from the cached
 * channel load and pass through shouldNotify, using the lead time from the parity settings. Each
 * reminder is marked notified once it has been shown. When nothing is pending, the worker cancels
 * its own schedule.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.LocalStore

class EpgReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        val nowMs = System.currentTimeMillis()
        store.deletePastEpgReminders(nowMs)
        store.deletePastEpgFavoritePrograms(nowMs)
        val pending = store.getPendingEpgReminders(nowMs)
        // With nothing left to remind of, the periodic check stops until a reminder is added again.
        if (pending.isEmpty()) {
            WorkScheduler.cancelEpgReminders(applicationContext)
            return Result.success()
        }
        val channelNames = resolveChannelNames(store, pending)
        var notifiedCount = 0
        val parity = app.localStore.getParitySettings()
        // The lead time is clamped to 1..60 minutes, so a stored 90 becomes 60 and 0 becomes 1;
        // shouldNotify clamps it again and raises it to at least the check interval.
        val leadMinutes = parity.remindBeforeMin.coerceIn(1, 60)

        for (reminder in pending) {
            if (!shouldNotify(reminder, nowMs, leadMinutes)) continue
            // This is null when the playlist has no cache that decodes, or when the channel is
            // missing from it; the notifier is passed the null.
            val channelName = channelNames[reminder.playlistId to reminder.channelId]
            EpgReminderNotifier.showReminder(applicationContext, reminder, channelName, parity)
            // Marking happens only after showing, and shouldNotify rejects notified reminders, so
            // later runs skip this one.
            store.markEpgReminderNotified(reminder.id)
            notifiedCount++
        }
        return Result.success()
    }

    /**
     * Builds a map from (playlistId, channelId) to channel name, decoding each distinct playlist's
     * cache once. Playlists with no cache, or whose payload throws while decoding, are skipped. A
     * channel id that appears twice in one playlist keeps the last name seen.
     */
    private suspend fun resolveChannelNames(
        store: LocalStore,
        reminders: List<EpgReminderEntity>,
    ): Map<Pair<String, String>, String> {
        val playlistIds = reminders.map { it.playlistId }.distinct()
        val map = mutableMapOf<Pair<String, String>, String>()
        for (playlistId in playlistIds) {
            val cache = store.getChannelCache(playlistId) ?: continue
            val load = runCatching { ChannelCache.decodeChannelLoad(cache.jsonPayload) }.getOrNull()
                ?: continue
            for (group in load.groups) {
                for (channel in group.channels) {
                    map[playlistId to channel.id] = channel.name
                }
            }
        }
        return map
    }

    companion object {
        const val WORK_NAME = "epg_reminder_check"

        /** Minutes between checks ([WorkScheduler.scheduleEpgReminders]). */
        private const val CHECK_INTERVAL_MINUTES = 15

        /**
         * True only when now is in [startMs - window, startMs), the window being the lead time but
         * at least the check interval, so the next check can't come after the start. With lead 5,
         * a 10:00 start notifies from 09:45 until just before 10:00.
         */
        fun shouldNotify(
            reminder: EpgReminderEntity,
            nowMs: Long,
            leadMinutes: Int = 5,
        ): Boolean {
            if (reminder.notified) return false
            // A start that has been reached or passed never notifies, even if no run fell inside
            // the window.
            if (nowMs >= reminder.startMs) return false
            // A lead of 5 gives max(5, 15) = 15 minutes, or 900,000 ms; a lead of 30 gives a
            // 30-minute window.
            val leadMs = maxOf(leadMinutes.coerceIn(1, 60), CHECK_INTERVAL_MINUTES) * 60_000L
            val windowStart = reminder.startMs - leadMs
            return nowMs >= windowStart
        }
    }
}
