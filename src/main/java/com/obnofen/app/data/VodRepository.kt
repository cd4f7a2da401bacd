/*
 * Loads video-on-demand categories, items and collections for one playlist, picks the protocol
 * client by the playlist's type, and bundles the lists into a VodLoadResult. All client calls run
 * on the IO dispatcher. Within each branch the calls run one after another, so the caller waits
 * for every fetch before it gets a result.
 */
package com.obnofen.app.data

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.protocol.StalkerClient
import com.obnofen.app.data.protocol.XtreamClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VodRepository(
    private val xtreamClient: XtreamClient = XtreamClient(),
    private val stalkerClient: StalkerClient = StalkerClient()
) {
    suspend fun loadVod(playlist: Playlist): VodLoadResult {
        return withContext(Dispatchers.IO) {
            when (playlist.type) {
                PlaylistType.XTREAM -> {
                    val categories = xtreamClient.fetchVodCategories(
                        server = playlist.server,
                        username = playlist.username,
                        password = playlist.password
                    )
                    val items = xtreamClient.fetchVodStreams(
                        server = playlist.server,
                        username = playlist.username,
                        password = playlist.password
                    )
                    // Xtream has no separate collections request, so collections are the
                    // categories flagged isCollection, and those categories also stay in the full
                    // category list.
                    val collections = categories.filter { it.isCollection }
                    VodLoadResult(categories = categories, items = items, collections = collections)
                }
                PlaylistType.STALKER -> {
                    // Stalker portals fall back to the playlist URL when no server is set
                    val urlOrServer = playlist.server.ifBlank { playlist.url }
                    // The category, collection and stream requests all go to the same address with
                    // the playlist's MAC address.
                    val categories = stalkerClient.fetchVodCategories(urlOrServer, playlist.macAddress)
                    val collections = stalkerClient.fetchVodCollections(urlOrServer, playlist.macAddress)
                    val items = stalkerClient.fetchVodStreams(urlOrServer, playlist.macAddress)
                    VodLoadResult(categories = categories, items = items, collections = collections)
                }
                // M3U URL playlists make no network call and get empty categories and items.
                PlaylistType.M3U_URL -> {
                    VodLoadResult(categories = emptyList(), items = emptyList())
                }
            }
        }
    }
}
