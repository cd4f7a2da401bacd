package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.EpgRepository
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.playlist.ChannelRules
import kotlin.coroutines.cancellation.CancellationException

/**
 * Background EPG refresh (WorkScheduler's periodic and on-demand requests): reloads every playlist's guide
 * from the network into the EPG cache, then lets the now/next widget and the series-link scan see the new
 * guide.
 */
class EpgRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        val repo = EpgRepository(store)
        var failures = 0
        for (playlist in store.getPlaylists()) {
            // One playlist failing does not stop the rest. The repository saves what it loads into the cache.
            runCatching {
                val channels = store.getChannelCache(playlist.id)
                    // The channels as the list shows them, so a hand-picked EPG id is kept.
                    ?.let { ChannelRules.load(store, playlist.id).apply(ChannelCache.decodeChannelLoad(it.jsonPayload).groups, playlist, showHidden = true) }
                    ?.flatMap { group -> group.channels }
                    .orEmpty()
                repo.loadPrograms(playlist, channels = channels, forceRefresh = true)
            }.onFailure { if (it is CancellationException) throw it; failures++ }
        }
        WorkScheduler.scheduleEpgWidgetUpdate(applicationContext)
        WorkScheduler.scheduleSeriesLinkScan(applicationContext)
        return if (failures > 0) Result.retry() else Result.success()
    }
}
