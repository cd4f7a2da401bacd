package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obnofen.app.ui.ContentTab
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.RemoteNowPlayingBanner
import com.obnofen.app.ui.components.XtreamConnectionLimitBanner
import com.obnofen.app.ui.components.rememberM3uSnapshotExportLauncher

/**
 * The TV app, for the D-pad: the home actions, the playlists, the content tabs, the playlist toolbar
 * and the selected tab's items as focusable buttons; the player when a channel plays; every overlay over it.
 */
@Composable
fun TvObnofenScreen(viewModel: ObnofenViewModel) {
    val state by viewModel.state.collectAsState()
    val channel = state.selectedChannel
    if (state.multiViewEnabled) {
        MultiviewScreen(state, viewModel)
    } else if (channel != null) {
        PlayerHost(state, viewModel, channel)
    } else {
        val actions = remember(viewModel) { TvPlaylistActions(viewModel) }
        val tabRow = remember(viewModel) { TvChannelTabRow(ContentTab.entries, viewModel) }
        val multiviewPlaylistMenuExpanded = remember { mutableStateOf(false) }
        val exportM3uSnapshot = rememberM3uSnapshotExportLauncher(viewModel, state.selectedPlaylist?.id)
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { actions(this) }
            state.remoteNowPlaying?.let { item { RemoteNowPlayingBanner(it, onSwitch = { viewModel.switchToRemoteNowPlaying() }) } }
            item { XtreamConnectionLimitBanner(state.xtreamConnectionWarning) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(state.playlists, key = { it.id }) { playlist ->
                        TvActionButton(playlist.name, { viewModel.selectPlaylist(playlist) })
                    }
                }
            }
            item { tabRow(this) }
            item {
                TvPlaylistToolbar(
                    state = state,
                    viewModel = viewModel,
                    pickerPlaylists = state.playlists,
                    multiviewPickActive = state.multiviewPickPaneIndex != null,
                    canExportM3u = state.selectedPlaylist != null,
                    exportM3uSnapshot = exportM3uSnapshot,
                    multiviewPlaylistMenuExpanded = multiviewPlaylistMenuExpanded,
                )
            }
            val wide = Modifier.fillMaxWidth()
            when (state.contentTab) {
                ContentTab.LIVE -> viewModel.visibleChannelGroups().flatMap { it.channels }.let { channels ->
                    items(channels) { channel ->
                        val number = channels.indexOfFirst { it.id == channel.id } + 1
                        TvActionButton(tvChannelRowText(state, viewModel, channel, number), { viewModel.selectChannel(channel) }, wide)
                    }
                }
                ContentTab.RADIO -> if (state.radioChannels.isEmpty()) {
                    item { RadioStatusItem(state)(this) }
                } else {
                    items(state.radioChannels) { TvActionButton(it.name, { viewModel.selectChannel(it) }, wide) }
                }
                ContentTab.VOD -> {
                    item { ContinueWatchingRow(state, viewModel) }
                    items(viewModel.visibleVodItems()) { TvActionButton(it.name, { viewModel.show { s -> s.copy(showVodPreview = it) } }, wide) }
                }
                ContentTab.SERIES -> items(viewModel.visibleSeriesItems()) { TvActionButton(it.name, { viewModel.show { s -> s.copy(selectedSeries = it) } }, wide) }
                ContentTab.RECORDINGS -> item { RecordingsLibraryScreen(state, viewModel, Modifier.height(640.dp)) }
            }
        }
    }
    ObnofenOverlays(state, viewModel)
}
