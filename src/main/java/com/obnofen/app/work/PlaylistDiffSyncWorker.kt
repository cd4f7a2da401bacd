/*
 * Loads the stored playlist pairs and, for each pair whose playlists both still exist and whose
 * interval has elapsed, runs a two-way sync through the shared engine with an Android port and
 * channel loader. A pair that syncs successfully gets a new lastSyncMs and a log entry. Failed
 * pairs and pairs that are not yet due are kept unchanged, while invalid pairs are dropped. The
 * rebuilt list is saved, periodic work is then rescheduled or cancelled based on it, and a
 * notification reports any channels added across all pairs.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.PlaylistRepository
import com.obnofen.app.data.m3u.PlaylistUriReader
import com.obnofen.app.data.playlist.AndroidPlaylistDiffChannelLoader
import com.obnofen.app.data.playlist.AndroidPlaylistDiffSyncPort
import com.obnofen.shared.playlist.PlaylistDiffSyncEngine
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import java.util.UUID

class PlaylistDiffSyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        val pairs = store.getPlaylistDiffSyncPairs()
        // With no pairs the worker ends at once, leaving the stored list and the scheduling
        // untouched.
        if (pairs.isEmpty()) return Result.success()

        val playlistRepository = PlaylistRepository(
            localStore = store,
            localUriReader = { uri -> PlaylistUriReader.read(app, uri) },
        )
        val playlistIds = store.getPlaylists().map { it.id }
        // One timestamp serves every pair, so lastSyncMs and the log's syncedAtMs agree.
        val now = System.currentTimeMillis()
        var okCount = 0
        var failCount = 0
        var totalAdded = 0
        val updated = mutableListOf<PlaylistDiffSyncPair>()
        val playlists = store.getPlaylists()
        // The port's playlist supplier returns the snapshot taken just above rather than reading
        // the store again.
        val port = AndroidPlaylistDiffSyncPort(store) { playlists }
        val loader = AndroidPlaylistDiffChannelLoader(playlistRepository)

        for (pair in pairs) {
            // Pairs whose playlists no longer exist are dropped from the stored list.
            if (!pairStillValid(pair, playlistIds)) continue
            if (!isPairDue(pair, now)) {
                updated.add(pair)
                continue
            }
            val result = runCatching {
                PlaylistDiffSyncEngine.syncBothWays(
                    port = port,
                    loader = loader,
                    idA = pair.playlistAId,
                    idB = pair.playlistBId,
                )
            }
            if (result.isSuccess) {
                val (addedToA, addedToB) = result.getOrThrow()
                val pairAdded = addedToA + addedToB
                if (pairAdded > 0) totalAdded += pairAdded
                updated.add(pair.copy(lastSyncMs = now))
                okCount++
                store.appendPlaylistDiffSyncLogEntry(
                    PlaylistDiffSyncLogEntry(
                        id = UUID.randomUUID().toString(),
                        playlistAId = pair.playlistAId,
                        playlistBId = pair.playlistBId,
                        syncedAtMs = now,
                        addedToA = addedToA,
                        addedToB = addedToB,
                    ),
                )
            } else {
                // A failed pair keeps its old lastSyncMs, so it is due again on the next run.
                failCount++
                updated.add(pair)
            }
        }

        store.setPlaylistDiffSyncPairs(updated)
        rescheduleIfNeeded(app, updated)

        if (totalAdded > 0 && store.isPlaylistSyncNotifyEnabled()) {
            PlaylistSyncNotifier.showChannelsAdded(app, totalAdded)
        }

        return when {
            // Retry is requested only when every attempted pair failed. A run where nothing was
            // due, or where at least one pair succeeded, reports success.
            failCount > 0 && okCount == 0 -> Result.retry()
            else -> Result.success()
        }
    }

    companion object {
        const val WORK_NAME = "playlist_diff_auto_sync"

        private fun isPairDue(pair: PlaylistDiffSyncPair, nowMs: Long): Boolean {
            val last = pair.lastSyncMs
            // A lastSyncMs of 0 marks a pair that has never synced, so it is due immediately.
            if (last == 0L) return true
            // Converting to Long before multiplying keeps the product out of Int arithmetic; for
            // example, 7 days gives 604,800,000 ms.
            val intervalMs = pair.intervalDays.toLong() * 24L * 60L * 60L * 1000L
            return nowMs - last >= intervalMs
        }

        /**
         * A pair is valid only if both ids are among the current playlists, and a pair that links
         * a playlist to itself is also treated as invalid.
         */
        private fun pairStillValid(
            pair: PlaylistDiffSyncPair,
            playlistIds: List<String>,
        ): Boolean =
            pair.playlistAId in playlistIds &&
                pair.playlistBId in playlistIds &&
                pair.playlistAId != pair.playlistBId

        private fun rescheduleIfNeeded(app: ObnofenApp, pairs: List<PlaylistDiffSyncPair>) {
            // An empty saved list means no pairs remain, so the periodic work is cancelled;
            // otherwise it is scheduled again.
            if (pairs.isEmpty()) {
                WorkScheduler.cancelPlaylistDiffSync(app)
            } else {
                WorkScheduler.schedulePlaylistDiffSync(app)
            }
        }
    }
}
