/*
 * Chooses what the phone shows, in this priority: the multiview screen, else the player for the
 * selected channel, else the browse scaffold. The overlays are composed after that choice,
 * whichever layout won. The browse content flattens the visible channel groups into one list and
 * numbers channels by their position in it. That numbering is shared by the favourites bar, the
 * recents rail, smart zap and the live rows. The LIVE tab adds those bars above its list, and the
 * other tabs show their own lists through a generic clickable list.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.ui.ContentTab
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.FavoritesQuickBar
import com.obnofen.app.ui.components.RecentChannelsRail
import com.obnofen.app.ui.components.RemoteNowPlayingBanner
import com.obnofen.app.ui.components.SleepTimerQuickAction
import com.obnofen.app.ui.components.XtreamConnectionLimitBanner

/** The phone app: the browse screen (playlists, tabs, channels) or the player, with every overlay over it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ObnofenAppScreen(viewModel: ObnofenViewModel, onEnterPip: () -> Unit) {
    // Every new state value recomposes the screen and re-picks the layout.
    val state by viewModel.state.collectAsState()
    val channel = state.selectedChannel
    // Multiview wins even when a channel is selected.
    if (state.multiViewEnabled) {
        MultiviewScreen(state, viewModel)
    } else if (channel != null) {
        Box {
            PlayerHost(state, viewModel, channel)
            // The picture-in-picture button sits over the player at the top end, 56 dp down.
            IconButton(onEnterPip, Modifier.align(Alignment.TopEnd).padding(top = 56.dp)) {
                Icon(Icons.Default.PictureInPicture, contentDescription = stringResource(R.string.picture_in_picture))
            }
        }
    } else {
        // Keyed on the view model, so the icons object is built once per view model. It is invoked
        // with the app bar's row scope.
        val topBarIcons = remember(viewModel) { TopBarIcons(viewModel) }
        Scaffold(
            topBar = { TopAppBar(title = { Text(stringResource(R.string.app_name)) }, actions = { topBarIcons(this); SleepTimerQuickAction(viewModel::startSleepTimer) }) },
        ) { padding -> BrowseContent(state, viewModel, Modifier.padding(padding)) }
    }
    // Composed after the if chain, so overlays appear over multiview, the player and the browse
    // screen alike.
    ObnofenOverlays(state, viewModel)
}

/**
 * The when lists all five tabs, so adding a ContentTab entry forces a label here.
 */
@Composable
internal fun contentTabLabel(tab: ContentTab): String = stringResource(
    when (tab) {
        ContentTab.LIVE -> R.string.tab_live
        ContentTab.RADIO -> R.string.tab_radio
        ContentTab.VOD -> R.string.tab_vod
        ContentTab.SERIES -> R.string.tab_series
        ContentTab.RECORDINGS -> R.string.tab_recordings
    },
)

/** Banners, the playlists, the content tabs and the selected tab's list. */
@Composable
internal fun BrowseContent(state: ObnofenUiState, viewModel: ObnofenViewModel, modifier: Modifier = Modifier) {
    // Recomputed whenever the state object changes. For example, a channel third in the flattened
    // list gets number 3, and a channel not in the list gets null.
    val channels = remember(state) { viewModel.visibleChannelGroups().flatMap { it.channels } }
    val channelNumberFor: (Channel) -> Int? = { channel -> channels.indexOfFirst { it.id == channel.id }.takeIf { it >= 0 }?.plus(1) }
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        state.remoteNowPlaying?.let { RemoteNowPlayingBanner(it, onSwitch = { viewModel.switchToRemoteNowPlaying() }) }
        XtreamConnectionLimitBanner(state.xtreamConnectionWarning)
        state.error?.let { error ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(error, Modifier.weight(1f).padding(horizontal = 16.dp))
                TextButton(ClearError(viewModel)) { Text(stringResource(R.string.cancel)) }
            }
        }
        // Chips are keyed by playlist id. The edit icon has its own click that opens the edit
        // dialog for that playlist without selecting it.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.playlists, key = { it.id }) { playlist ->
                FilterChip(
                    selected = playlist.id == state.selectedPlaylist?.id,
                    onClick = { viewModel.selectPlaylist(playlist) },
                    label = { Text(playlist.name) },
                    trailingIcon = {
                        Icon(Icons.Default.Edit, stringResource(R.string.edit_playlist), Modifier.clickable { viewModel.show { it.copy(showEditDialog = true, editingPlaylist = playlist) } })
                    },
                )
            }
        }
        // The selected index is the enum ordinal, so the tabs must be drawn in ContentTab.entries
        // order, as below.
        ScrollableTabRow(selectedTabIndex = state.contentTab.ordinal) {
            ContentTab.entries.forEach { tab ->
                Tab(state.contentTab == tab, { viewModel.setContentTab(tab) }, text = { Text(contentTabLabel(tab)) })
            }
        }
        // These bars appear only on the LIVE tab, above the channel list.
        if (state.contentTab == ContentTab.LIVE) {
            ChannelLockBar(state, viewModel)
            if (state.favoritesQuickBarEnabled) {
                // Favourites keep their saved order. Any whose channel is not in the visible list,
                // for example hidden or from another playlist, are dropped.
                val favorites = state.favorites.mapNotNull { fav -> channels.firstOrNull { it.id == fav.channelId } }
                FavoritesQuickBar(favorites, state.selectedChannel?.id, channelNumberFor, viewModel::selectChannel)
            }
            if (state.recentChannelsRailEnabled) {
                // Recents are resolved and filtered against the visible list in the same way.
                val recents = state.recentChannels.mapNotNull { recent -> channels.firstOrNull { it.id == recent.channelId } }
                RecentChannelsRail(recents, channelNumberFor, viewModel::selectChannel)
            }
            SmartZapRow(state.smartZapHints, channels, channelNumberFor, viewModel::selectChannel)
        }
        when (state.contentTab) {
            ContentTab.LIVE -> {
                val subtitle = channelGroupAndHealth(state)
                LazyColumn(Modifier.fillMaxSize()) {
                    // Each row gets its position-based number and a subtitle built by
                    // channelGroupAndHealth for the state.
                    items(viewModel.visibleChannelGroups().flatMap { it.channels }) { ChannelRow(state, viewModel, it, channelNumberFor(it), subtitle(it)) }
                }
            }
            // With no radio channels, a status item is shown instead of an empty list.
            ContentTab.RADIO -> if (state.radioChannels.isEmpty()) {
                LazyColumn { item { RadioStatusItem(state)(this) } }
            } else {
                ItemList(state.radioChannels, { it.name }, { it.group }, viewModel::selectChannel)
            }
            ContentTab.VOD -> {
                ContinueWatchingRow(state, viewModel)
                VodCollectionsBar(state, viewModel)
                // Items are narrowed to the chosen collection. A tap only sets the preview in the
                // state, and the overlays open the dialog.
                ItemList(state.vodItemsInCollection(viewModel.visibleVodItems()), { it.name }, { it.rating }, { item -> viewModel.show { it.copy(showVodPreview = item) } })
            }
            ContentTab.SERIES -> {
                SeriesCollectionsBar(state, viewModel)
                // A tap sets the selected series in the state rather than playing anything.
                ItemList(state.seriesItemsInCollection(viewModel.visibleSeriesItems()), { it.name }, { it.rating }, { item -> viewModel.show { it.copy(selectedSeries = item) } })
            }
            ContentTab.RECORDINGS -> RecordingsLibraryScreen(state, viewModel)
        }
    }
}

/**
 * A blank subtitle gives no supporting line at all, rather than an empty one.
 */
@Composable
private fun <T> ItemList(items: List<T>, title: (T) -> String, subtitle: (T) -> String, onClick: (T) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        items(items) { item ->
            ListItem(
                headlineContent = { Text(title(item)) },
                supportingContent = subtitle(item).takeIf { it.isNotBlank() }?.let { { Text(it) } },
                modifier = Modifier.clickable { onClick(item) },
            )
        }
    }
}
