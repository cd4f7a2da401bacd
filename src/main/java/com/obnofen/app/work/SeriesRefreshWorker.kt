package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.SeriesRepository
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.PlaylistType
import java.util.LinkedHashMap
import kotlin.coroutines.cancellation.CancellationException

/**
 * Worker que actualiza las series de las playlists Xtream configuradas
 * y notifica cuando aparecen episodios nuevos.
 *
 * Por cada serie guarda en una snapshot el `last_modified` y el conteo de episodios,
 * y solo vuelve a pedir `series_info` cuando hay señal de cambio o nunca se contó.
 */
class SeriesRefreshWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        val repo = SeriesRepository()
        var failures = 0
        for (playlist in store.getPlaylists()) {
            if (playlist.type != PlaylistType.XTREAM) continue
            // One playlist failing does not stop the rest.
            runCatching { refreshPlaylist(playlist.id, repo, store) }
                .onFailure { if (it is CancellationException) throw it; failures++ }
        }
        // Any failure retries the whole work, so every Xtream playlist runs again.
        return if (failures > 0) Result.retry() else Result.success()
    }

    private suspend fun refreshPlaylist(
        playlistId: String,
        repo: SeriesRepository,
        store: LocalStore
    ) {
        // If the playlist was removed meanwhile, its snapshot is left untouched.
        val playlist = store.getPlaylists().firstOrNull { it.id == playlistId } ?: return
        val freshItems = repo.loadSeries(playlist).items

        val previousSnapshot = store.getSeriesSnapshot(playlistId)
        val itemsInSnapshot = LinkedHashMap<String, com.obnofen.app.data.local.SeriesSnapshotEntry>()

        val now = System.currentTimeMillis()
        // Si no había snapshot previo, esta es la primera corrida: solo grabamos last_modified.
        if (previousSnapshot == null) {
            // First run stores no counts to compare, so it sends no notifications.
            for (item in freshItems) {
                itemsInSnapshot[item.id] = com.obnofen.app.data.local.SeriesSnapshotEntry(
                    lastModified = item.lastModified
                )
            }
            store.setSeriesSnapshot(playlistId, itemsInSnapshot)
            store.setSeriesLastRefresh(playlistId, now)
            return
        }

        for (item in freshItems) {
            val prev = previousSnapshot[item.id]
            // Reusar el conteo de episodios ya guardado, salvo que haya que volver a pedir el detalle.
            var ep = prev?.episodeCount ?: 0
            if (shouldFetchSeriesInfo(item, prev)) {
                val seriesInfo = runCatching { repo.loadSeriesInfo(playlist, item.id) }.getOrNull()
                ep = seriesInfo?.sumOf { it.episodes.size } ?: ep
                // Only growth notifies. A series seen for the first time (prev null) or with no stored
                // count is fetched but not announced. Example: 10 stored, 12 now, notify; 8 now, store 8 silently.
                if (prev != null && prev.episodeCount > 0 && ep > prev.episodeCount) {
                    // Episodios nuevos detectados → notificación.
                    SeriesRefreshNotifier.showNewEpisodes(applicationContext, playlistId, item.id, item.name)
                }
            }
            itemsInSnapshot[item.id] = com.obnofen.app.data.local.SeriesSnapshotEntry(
                lastModified = item.lastModified,
                episodeCount = ep
            )
        }

        // The snapshot is rebuilt from the current list, so series missing from it are dropped.
        store.setSeriesSnapshot(playlistId, itemsInSnapshot)
        store.setSeriesLastRefresh(playlistId, now)
    }

    /**
     * Decide si vale la pena volver a pedir el detalle de temporadas de una serie.
     *  - No existe entrada previa en la snapshot → sí.
     *  - lastModified no vacío y distinto del guardado → sí.
     *  - El conteo guardado es 0 episodios → sí.
     *  - En otro caso → no.
     */
    private fun shouldFetchSeriesInfo(
        item: com.obnofen.app.data.model.SeriesItem,
        prev: com.obnofen.app.data.local.SeriesSnapshotEntry?
    ): Boolean {
        if (prev == null) return true
        // A blank lastModified never counts as a change.
        if (item.lastModified.isNotBlank() && item.lastModified != prev.lastModified) return true
        if (prev.episodeCount == 0) return true
        return false
    }

    companion object {
        const val WORK_NAME = "series_background_refresh"
    }
}
