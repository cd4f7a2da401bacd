/*
 * Renders one toolbar row for a TV playlist screen inside a lazy list item, and picks its contents
 * from the UI state. While a multiview pick is active, it shows a cancel button and then either a
 * playlist dropdown or a bold title. Otherwise it shows the current playlist title, controls for
 * the live tab, and an offline M3U export button. Each action goes to the view model or to the
 * caller's export lambda. The only state the row writes itself is the caller-owned menu flag: the
 * picker button opens it, and a menu item or a dismissal closes it.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.obnofen.app.R
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.ui.ContentTab
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

/**
 * The menu flag comes in as a MutableState, so the caller owns it. canExportM3u only enables or
 * disables the export button and never hides it.
 */
@Composable
internal fun LazyItemScope.TvPlaylistToolbar(
    state: ObnofenUiState,
    viewModel: ObnofenViewModel,
    pickerPlaylists: List<Playlist>,
    multiviewPickActive: Boolean,
    canExportM3u: Boolean,
    exportM3uSnapshot: () -> Unit,
    multiviewPlaylistMenuExpanded: MutableState<Boolean>,
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // In pick mode the live-tab controls and the export button are not composed at all,
        // because both sit in the else branch.
        if (multiviewPickActive) {
            TvActionButton(
                stringResource(R.string.cancel),
                { viewModel.cancelMultiviewPick() },
            )
            // With zero or one pickable playlists there is nothing to choose, so a plain label
            // takes the place of the menu. For example, a pickerPlaylists of size 1 drops to the
            // Text branch.
            if (pickerPlaylists.size > 1) {
                // weight(1f) gives this box the rest of the row's width, and the DropdownMenu
                // inside it anchors to the box.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // The pane playlist id is looked up in state.playlists, not in
                    // pickerPlaylists. A null id or an id that isn't found falls back to the
                    // generic playlists string.
                    TvActionButton(
                        state.multiviewPickPanePlaylistId?.let { id ->
                            state.playlists.find { it.id == id }?.name
                        } ?: stringResource(R.string.playlists),
                        { multiviewPlaylistMenuExpanded.value = true },
                    )
                    DropdownMenu(
                        expanded = multiviewPlaylistMenuExpanded.value,
                        onDismissRequest = { multiviewPlaylistMenuExpanded.value = false },
                    ) {
                        // Choosing an item first sets the pick playlist and then closes the menu,
                        // so the button label updates once the new state arrives.
                        pickerPlaylists.forEach { playlist ->
                            DropdownMenuItem(
                                text = { Text(playlist.name) },
                                onClick = {
                                    viewModel.setMultiviewPickPlaylist(playlist.id)
                                    multiviewPlaylistMenuExpanded.value = false
                                },
                            )
                        }
                    }
                }
            } else {
                // Falls back in this order: the pane playlist name, then the merged-mode string,
                // then the selected playlist name, then an empty string.
                Text(
                    state.multiviewPickPanePlaylistId?.let { id ->
                        state.playlists.find { it.id == id }?.name
                    } ?: if (viewModel.isMergedView()) stringResource(R.string.merged_mode)
                    else state.selectedPlaylist?.name.orEmpty(),
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                )
            }
        } else {
            // The title fills the free width with weight(1f) and pushes the buttons to the end of
            // the row.
            Text(
                if (viewModel.isMergedView()) stringResource(R.string.merged_mode)
                else state.selectedPlaylist?.name.orEmpty(),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )
            // Filter, lock, search and guide controls exist only on the live tab; the other tabs
            // get just the title and the export button.
            if (state.contentTab == ContentTab.LIVE) {
                // Selection mode counts only when a parental PIN is set. If
                // channelLockSelectionMode is true with no PIN, the normal controls show instead.
                if (state.hasParentalPin && state.channelLockSelectionMode) {
                    androidx.compose.material3.Text(
                        stringResource(R.string.channel_lock_selection_mode),
                        modifier = Modifier.weight(1f),
                    )
                    TvActionButton(
                        stringResource(R.string.cancel),
                        { viewModel.cancelChannelLockSelection() },
                    )
                    // Bulk lock and unlock stay disabled until at least one channel id is in
                    // selectedChannelIdsForLock.
                    TvActionButton(
                        stringResource(R.string.bulk_lock_channels),
                        { viewModel.bulkLockChannels() },
                        enabled = state.selectedChannelIdsForLock.isNotEmpty(),
                    )
                    TvActionButton(
                        stringResource(R.string.bulk_unlock_channels),
                        { viewModel.bulkUnlockChannels() },
                        enabled = state.selectedChannelIdsForLock.isNotEmpty(),
                    )
                } else {
                    // The chip's selected look follows favoritesOnlyFilter, and its label text
                    // comes from favoritesFilterChipLabel(state).
                    FilterChip(
                        selected = state.favoritesOnlyFilter,
                        onClick = { viewModel.toggleFavoritesOnlyFilter() },
                        label = { Text(favoritesFilterChipLabel(state)) },
                    )
                    // The entry into lock selection is offered only when a PIN exists, which
                    // matches the check above.
                    if (state.hasParentalPin) {
                        TvActionButton(
                            stringResource(R.string.channel_lock_selection_mode),
                            { viewModel.enterChannelLockSelectionMode() },
                        )
                    }
                    TvActionButton(
                        stringResource(R.string.search_unified),
                        { viewModel.openUnifiedSearch() },
                    )
                    TvActionButton(
                        stringResource(R.string.epg_guide),
                        { viewModel.openEpgFullscreen() },
                    )
                }
            }
            // Shown in every layout outside pick mode, on any tab, and disabled whenever
            // canExportM3u is false.
            TvActionButton(
                stringResource(R.string.m3u_export_offline),
                onClick = exportM3uSnapshot,
                enabled = canExportM3u,
            )
        }
    }
}
