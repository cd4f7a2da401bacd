package com.obnofen.shared.playlist

import com.obnofen.shared.model.ChannelGroup
import com.obnofen.shared.model.Playlist

/** Loads the channel groups of a playlist for comparison. */
interface PlaylistDiffChannelLoader {
    /**
     * A suspend function, so call it from a coroutine.
     */
    suspend fun loadChannelGroups(playlist: Playlist): List<ChannelGroup>
}
