package com.obnofen.app.data

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.model.SeriesSeason
import com.obnofen.app.data.protocol.StalkerClient
import com.obnofen.app.data.protocol.XtreamClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Capa de obtención para series de TV — categorías, el catálogo completo y la info de temporadas
 * de una serie, vía [xtreamClient] o [stalkerClient] según el tipo de playlist.
 */
class SeriesRepository(
    private val xtreamClient: XtreamClient = XtreamClient(),
    private val stalkerClient: StalkerClient = StalkerClient(),
){

    /**
     * Runs on the IO dispatcher. Playlist types other than Xtream and Stalker get empty lists
     * rather than an error. Any exception from a client call propagates to the caller.
     */
    suspend fun loadSeries(playlist: Playlist): SeriesLoadResult = withContext(Dispatchers.IO) {
        when (playlist.type) {
            PlaylistType.XTREAM -> {
                // Categorías y series se obtienen una tras otra.
                val categories = xtreamClient.fetchSeriesCategories(playlist.server, playlist.username, playlist.password)
                val items = xtreamClient.fetchSeries(playlist.server, playlist.username, playlist.password)
                // Collections are a filtered subset of categories, so each one also appears in
                // `categories`.
                SeriesLoadResult(
                    categories = categories,
                    items = items,
                    collections = categories.filter { it.isCollection },
                )
            }
            PlaylistType.STALKER -> {
                // Usa `server` como URL del portal; si está en blanco, recurre a `url`.
                val portalUrl = playlist.server.ifBlank { playlist.url }
                val categories = stalkerClient.fetchSeriesCategories(portalUrl, playlist.macAddress)
                val items = stalkerClient.fetchSeriesItems(portalUrl, playlist.macAddress)
                // Stalker leaves `collections` at its empty default.
                SeriesLoadResult(categories, items)
            }
            else -> SeriesLoadResult(emptyList(), emptyList())
        }
    }

    /**
     * Unlike Stalker, the Xtream branch uses `server` as-is, with no fallback to `url`.
     */
    suspend fun loadSeriesInfo(playlist: Playlist, seriesId: String): List<SeriesSeason> = withContext(Dispatchers.IO) {
        when (playlist.type) {
            PlaylistType.XTREAM -> xtreamClient.fetchSeriesInfo(playlist.server, playlist.username, playlist.password, seriesId)
            PlaylistType.STALKER -> stalkerClient.fetchSeriesSeasons(
                playlist.server.ifBlank { playlist.url },
                playlist.macAddress,
                seriesId,
            )
            else -> emptyList()
        }
    }
}
