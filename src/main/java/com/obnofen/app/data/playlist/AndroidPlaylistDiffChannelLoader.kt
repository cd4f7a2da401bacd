/*
 * Serves the shared playlist-diff code with channel groups from the app repository. It converts
 * the shared playlist to the app model, loads its groups without forcing a refresh, and maps each
 * group back to the shared model.
 */
package com.obnofen.app.data.playlist

import com.obnofen.app.data.PlaylistRepository
import com.obnofen.app.data.backup.toAppPlaylists
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.shared.model.ChannelGroup
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.playlist.PlaylistDiffChannelLoader

class AndroidPlaylistDiffChannelLoader(
    private val playlistRepository: PlaylistRepository,
) : PlaylistDiffChannelLoader {

    override suspend fun loadChannelGroups(playlist: Playlist): List<ChannelGroup> {
        // single() throws unless the conversion yields exactly one app playlist.
        val appPlaylist = listOf(playlist).toAppPlaylists().single()
        val loaded = playlistRepository.loadChannelGroups(appPlaylist, forceRefresh = false)
        return loaded.groups.map { it.toSharedModel() }
    }
}
