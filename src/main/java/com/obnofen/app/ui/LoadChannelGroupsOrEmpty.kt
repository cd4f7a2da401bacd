/*
 * Loads a playlist's channel groups from the repository, passing false, and returns an empty list
 * instead of throwing when loading fails.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.Playlist

internal suspend fun ObnofenViewModel.loadChannelGroupsOrEmpty(playlist: Playlist): List<ChannelGroup> {
    return runCatching {
        playlistRepository.loadChannelGroups(playlist, false).groups
    }.getOrDefault(emptyList())
}
