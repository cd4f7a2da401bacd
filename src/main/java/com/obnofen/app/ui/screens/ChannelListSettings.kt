/*
 * Adds two settings rows to a lazy list. One opens the playlist studio, and the other opens a
 * dialog where the user ticks playlists to browse together. Confirming the dialog calls
 * startMergedBrowse, which stores the chosen ids and runs each chosen playlist's channel groups
 * through that playlist's own channel rules. It then merges the results and puts them in UI state
 * with settings closed and the merged browse flag set.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import com.obnofen.app.R
import com.obnofen.app.data.model.toAppModel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.data.playlist.ChannelRules
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.loadChannelGroupsOrEmpty
import com.obnofen.shared.ui.buildMergedChannelGroups
import kotlinx.coroutines.launch

// The settings rows of the channel list (playlist studio, merged browse).

internal fun LazyListScope.channelListSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item { SettingRow(stringResource(R.string.playlist_studio_title), null, { viewModel.openPlaylistStudio() }) }
    item {
        // The dialog's visibility lives in this item's remembered state, so it is lost when the
        // item leaves composition.
        var open by remember { mutableStateOf(false) }
        SettingRow(stringResource(R.string.open_merged_view), null) { open = true }
        // Browsing and dismissing both close the dialog. Browsing also hands the ticked ids to the
        // view model.
        if (open) MergedBrowseDialog(state, onBrowse = { viewModel.startMergedBrowse(it); open = false }) { open = false }
    }
}

/** Picks the playlists to browse as one list (the stored choice ticked first). */
@Composable
private fun MergedBrowseDialog(state: ObnofenUiState, onBrowse: (Set<String>) -> Unit, onDismiss: () -> Unit) {
    // The ticks are seeded once from the stored merged ids, so later state changes do not reset
    // them while the dialog is open.
    var ticked by remember { mutableStateOf(state.mergedPlaylistIds) }
    // The browse button is enabled only when at least two playlists are ticked.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.open_merged_view)) },
        text = {
            Column {
                state.playlists.forEach { playlist ->
                    val toggle = { ticked = if (playlist.id in ticked) ticked - playlist.id else ticked + playlist.id }
                    // The row and its checkbox share one toggle, so tapping either one adds the
                    // playlist id to the set or removes it.
                    Row(Modifier.clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(playlist.id in ticked, { toggle() })
                        Text(playlist.name)
                    }
                }
            }
        },
        confirmButton = { TextButton({ onBrowse(ticked) }, enabled = ticked.size > 1) { Text(stringResource(R.string.merged_browse_on)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * Stores [playlistIds] as the merged playlists and browses them as one list: each playlist's channels
 * through its own rules, merged by buildMergedChannelGroups (the first playlist's channel wins a name).
 */
internal fun ObnofenViewModel.startMergedBrowse(playlistIds: Set<String>) {
    viewModelScope.launch {
        // The choice is stored before any channels load, so the next dialog starts its ticks from
        // it.
        store.setMergedPlaylistIds(playlistIds)
        // Only playlists present in state are used, and they keep state's list order rather than
        // the set's order. That order decides which playlist's channel wins a name in the merge.
        // Ids with no matching playlist are dropped.
        val visibleByPlaylist = state.value.playlists.filter { it.id in playlistIds }.map { playlist ->
            val groups = ChannelRules.load(store, playlist.id).apply(loadChannelGroupsOrEmpty(playlist), playlist)
            playlist.id to groups.map { it.toSharedModel() }
        }
        // Only the merged groups are used; the second part of the result is ignored.
        val (merged, _) = buildMergedChannelGroups(visibleByPlaylist)
        // The merged groups are converted back from the shared model to the app model, and
        // settings are closed in the same update.
        show {
            it.copy(
                mergedPlaylistIds = playlistIds,
                mergedBrowseActive = true,
                mergedChannelGroups = merged.map { group -> group.toAppModel() },
                showSettings = false,
            )
        }
    }
}
