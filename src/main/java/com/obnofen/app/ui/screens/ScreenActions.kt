package com.obnofen.app.ui.screens

import androidx.lifecycle.viewModelScope
import com.obnofen.app.ObnofenApp
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.i18n.ParityLocaleHelper
import com.obnofen.app.playback.AudioOffsetState
import com.obnofen.app.playback.PlaybackState
import com.obnofen.app.work.EpgRefreshScheduler
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverGroupTools
import com.obnofen.shared.failover.FailoverMemberDto
import com.obnofen.shared.search.UnifiedSearchResult
import com.obnofen.shared.search.UnifiedSearchResultKind
import com.obnofen.shared.settings.AppParitySettings
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// The screens' own actions on the view model: opening and closing what the state shows, and the
// edits the dialogs make through the view model's store.

internal fun ObnofenViewModel.show(change: (ObnofenUiState) -> ObnofenUiState) = _state.update(change)

internal fun ObnofenViewModel.addXtreamPlaylist(name: String, server: String, username: String, password: String) {
    viewModelScope.launch {
        persistAppend(panelRepository.createManualXtream(name, server, username, password))
    }
}

internal fun ObnofenViewModel.updatePlaylist(playlist: Playlist) {
    viewModelScope.launch {
        store.savePlaylists(store.getPlaylists().map { if (it.id == playlist.id) playlist else it })
        show { it.copy(showEditDialog = false, editingPlaylist = null) }
        if (state.value.selectedPlaylist?.id == playlist.id) selectPlaylist(playlist)
    }
}

internal fun ObnofenViewModel.deletePlaylist(playlist: Playlist) {
    viewModelScope.launch {
        store.savePlaylists(store.getPlaylists().filterNot { it.id == playlist.id })
        show { it.copy(showEditDialog = false, editingPlaylist = null, selectedPlaylist = it.selectedPlaylist?.takeIf { p -> p.id != playlist.id }) }
    }
}

/** Points the app at the panel and stores the settings; the panel's host is allowed over cleartext, as the panel client needs. */
internal fun ObnofenViewModel.savePanelSettings(url: String, token: String) {
    ObnofenConfig.panelUrl = url.trim()
    ObnofenConfig.panelToken = token.trim()
    viewModelScope.launch {
        store.setSetting(ObnofenApp.KEY_PANEL_URL, url.trim())
        store.setSetting(ObnofenApp.KEY_PANEL_TOKEN, token.trim())
        store.mergePanelHostIntoCleartextHosts(url.trim())
        if (url.isNotBlank()) syncWithPanel()
    }
    fetchAnnouncements(url.trim())
    show { it.copy(panelUrl = url.trim(), panelToken = token.trim(), showPanelDialog = false) }
}

/** Stores [parity] and applies it at once, as the app's start does: locale, user agent, playback and EPG refresh. */
internal fun ObnofenViewModel.updateParity(parity: AppParitySettings) {
    if (parity.locale != state.value.parity.locale) ParityLocaleHelper.applyLocale(application, parity.locale)
    HttpClientFactory.setUserAgent(parity.userAgent)
    PlaybackState.parity = parity
    AudioOffsetState.offsetMs = parity.audioOffsetMs
    EpgRefreshScheduler.syncPeriodicRefresh(application, parity, state.value.epgBackgroundRefresh)
    show { it.copy(parity = parity) }
    viewModelScope.launch { store.setParitySettings(parity) }
}

internal fun ObnofenViewModel.setDvrAutoCleanupMaxGb(gb: Int) {
    show { it.copy(dvrAutoCleanupMaxGb = gb) }
    viewModelScope.launch { store.setDvrAutoCleanupMaxGb(gb) }
}

/** Tunes the channel [step] places after (or before) the playing one in the visible list. */
internal fun ObnofenViewModel.zapChannel(step: Int) {
    val channels = visibleChannelGroups().flatMap { it.channels }
    val index = channels.indexOfFirst { it.id == state.value.selectedChannel?.id }
    if (channels.isEmpty() || index < 0) return
    selectChannel(channels[(index + step).mod(channels.size)])
}

internal fun ObnofenViewModel.openUnifiedSearchResult(result: UnifiedSearchResult) {
    show { it.copy(unifiedSearchVisible = false, searchQuery = "") }
    if (result.kind == UnifiedSearchResultKind.LIVE_CHANNEL) {
        visibleChannelGroups().flatMap { it.channels }.firstOrNull { it.id == result.channelId }?.let(::selectChannel)
    }
}

internal fun ObnofenViewModel.switchToRemoteNowPlaying() {
    val remote = state.value.remoteNowPlaying ?: return
    show { it.copy(remoteNowPlaying = null) }
    visibleChannelGroups().flatMap { it.channels }.firstOrNull { it.id == remote.channelId }?.let(::selectChannel)
}

/** Saves [channels]' order as the channels' sort order in the selected playlist. */
internal fun ObnofenViewModel.saveChannelOrder(channels: List<Channel>) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    viewModelScope.launch {
        val prefs = store.getChannelPrefsForPlaylist(playlistId).associateBy { it.channelId }
        channels.forEachIndexed { index, channel ->
            val pref = prefs[channel.id]
            store.upsertChannelPref(playlistId, channel.id, pref?.hidden ?: false, index, pref?.customNumber, pref?.locked ?: false)
        }
    }
}

internal fun ObnofenViewModel.openFailoverManager() {
    viewModelScope.launch {
        val config = store.loadFailoverConfig()
        show { it.copy(showFailoverManager = true, failoverGroups = config.groups, failoverAlternates = config.alternates) }
    }
}

/** Applies [transform] to the stored failover groups and alternates and shows the result. */
internal fun ObnofenViewModel.editFailover(transform: (FailoverConfig) -> FailoverConfig) =
    editFailoverStore { saveFailoverConfig(transform(loadFailoverConfig())) }

/** Runs [edit] on the store, then shows the failover config it leaves. */
internal fun ObnofenViewModel.editFailoverStore(edit: suspend LocalStore.() -> Unit) {
    viewModelScope.launch {
        store.edit()
        val config = store.loadFailoverConfig()
        show { it.copy(failoverGroups = config.groups, failoverAlternates = config.alternates) }
        refreshFailoverConfigCounts()
    }
}

internal fun ObnofenViewModel.editFailoverGroup(groupId: String, transform: (FailoverGroupDto) -> FailoverGroupDto) =
    editFailoverStore { loadFailoverConfig().groups.firstOrNull { it.id == groupId }?.let { updateFailoverGroup(transform(it)) } }

/** Puts the alive members first, by the stored health results: in group [groupId], or in every group when null. */
internal fun ObnofenViewModel.sortFailoverByHealth(groupId: String?) {
    viewModelScope.launch {
        val health = store.getChannelHealthMap()
        if (groupId == null) editFailover { FailoverGroupTools.reorderAllGroupsByHealth(it, health) }
        else editFailoverGroup(groupId) { FailoverGroupTools.reorderMembersByHealth(it, health) }
    }
}

internal fun ObnofenViewModel.addSelectedChannelToFailoverGroup(groupId: String) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    val channel = state.value.selectedChannel ?: return
    editFailoverGroup(groupId) { FailoverGroupTools.addMember(it, FailoverMemberDto(playlistId, channel.id)) }
}

internal fun ObnofenViewModel.channelDisplayName(playlistId: String, channelId: String): String =
    state.value.channelGroups.flatMap { it.channels }.firstOrNull { it.id == channelId }?.name
        ?: state.value.favorites.firstOrNull { it.playlistId == playlistId && it.channelId == channelId }?.channelName
        ?: channelId

/** Maps [channel] of the selected playlist to the EPG id [epgId] (null clears it), as a channel override. */
internal fun ObnofenViewModel.setChannelEpgId(channel: Channel, epgId: String?) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    viewModelScope.launch {
        val overrides = store.getChannelOverridesForPlaylist(playlistId)
        val current = overrides.firstOrNull { it.channelId == channel.id }
            ?: com.obnofen.app.data.local.ChannelOverrideEntity(playlistId = playlistId, channelId = channel.id)
        store.setChannelOverridesForPlaylist(playlistId, overrides.filterNot { it.channelId == channel.id } + current.copy(epgId = epgId))
        show { it.copy(epgMappingChannel = null) }
    }
}
