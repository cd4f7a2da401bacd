/*
 * Finds duplicate channels and merges them into the stored failover config as failover groups,
 * either across all playlists or from the selected playlist's visible channels. An empty
 * suggestion only posts an error message to state and leaves the config alone. Otherwise the
 * config is loaded, merged, saved and its counts refreshed, in that order.
 */
package com.obnofen.app.ui

import android.app.Application
import com.obnofen.app.R
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.shared.failover.FailoverGroupTools
import com.obnofen.shared.failover.suggestFailoverGroups
import kotlinx.coroutines.flow.update

// Merges the suggested duplicate-channel groups into the stored failover config.
internal suspend fun ObnofenViewModel.autoSuggestFailoverGroups(
    allPlaylists: Boolean,
) {
    val grouped =
        if (allPlaylists) {
            suggestFailoverGroupsAllPlaylistsInternal()
        } else {
            // With no playlist selected, this returns silently and sets no error.
            val pl = _state.value.selectedPlaylist ?: return
            val all =
                visibleChannelGroups()
                    .flatMap { g -> g.channels }
            suggestFailoverGroups(all.map { it.toSharedModel() }, pl.id)
        }
    if (grouped.isEmpty()) {
        _state.update {
            it.copy(
                error = getApplication<Application>().getString(R.string.failover_no_duplicates_found),
            )
        }
        return
    }
    val cur = store.loadFailoverConfig()
    val merged = FailoverGroupTools.importGroups(cur, grouped)
    store.saveFailoverConfig(merged)
    refreshFailoverConfigCounts()
}
