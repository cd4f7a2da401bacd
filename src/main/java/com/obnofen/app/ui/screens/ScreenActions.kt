package com.obnofen.app.ui.screens

import androidx.lifecycle.viewModelScope
import com.obnofen.app.ObnofenApp
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.R
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.panel.SetupRepository
import com.obnofen.app.data.panel.SetupUrlResolver
import com.obnofen.app.data.profile.ProfileAutoBackupStorage
import com.obnofen.app.data.profile.ProfileImportMode
import com.obnofen.app.data.profile.ProfileImportSections
import com.obnofen.app.data.settings.EpgMiniBarZapScope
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
import com.obnofen.shared.panel.UserPrefsSync.ChannelOverrideDto
import com.obnofen.shared.search.UnifiedSearchResult
import com.obnofen.shared.search.UnifiedSearchResultKind
import com.obnofen.shared.settings.AppParitySettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
        // A new EPG URL's guide is loaded at once, not the old one's from the cache.
        val playlists = store.getPlaylists()
        if (playlists.firstOrNull { it.id == playlist.id }?.epgUrl != playlist.epgUrl) store.clearEpgCacheForPlaylist(playlist.id)
        store.savePlaylists(playlists.map { if (it.id == playlist.id) playlist else it })
        show { it.copy(showEditDialog = false, editingPlaylist = null) }
        EpgRefreshScheduler.maybeRefreshOnPlaylistChange(application, state.value.parity)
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

/**
 * Tunes the channel [step] places after (or before) the playing one in the visible list, among the channels the
 * zap scope names (the playing channel's group, the favourites or the recent ones), past channels of locked
 * groups when [skipLocked].
 */
internal fun ObnofenViewModel.zapChannel(step: Int, skipLocked: Boolean = state.value.epgMiniBarSkipLocked) {
    val s = state.value
    val playlistId = s.selectedPlaylist?.id.orEmpty()
    val inScope: (Channel) -> Boolean = when (s.epgMiniBarZapScope) {
        EpgMiniBarZapScope.GROUP -> { c -> c.group == s.selectedChannel?.group }
        EpgMiniBarZapScope.FAVORITES -> { c -> s.favorites.any { it.channelId == c.id } }
        EpgMiniBarZapScope.RECENT -> { c -> s.recentChannels.any { it.channelId == c.id } }
    }
    val channels = visibleChannelGroups().flatMap { it.channels }
        .filter { it.id == s.selectedChannel?.id || inScope(it) && !(skipLocked && isGroupLocked(playlistId, it.group)) }
    val index = channels.indexOfFirst { it.id == s.selectedChannel?.id }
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
            ?: ChannelOverrideEntity(playlistId = playlistId, channelId = channel.id)
        val updated = overrides.filterNot { it.channelId == channel.id } + current.copy(epgId = epgId)
        store.setChannelOverridesForPlaylist(playlistId, updated)
        show { it.copy(epgMappingChannel = null, channelOverrides = updated) }
        reloadEpg()
    }
}

/** Turns the parental lock of adult content and locked groups' movies and series on or off. */
internal fun ObnofenViewModel.setParentalBlockEnabled(enabled: Boolean) {
    store.setParentalBlockEnabled(enabled)
    show { it.copy(parentalBlockEnabled = enabled) }
}

/** Restores the active profile from the auto-backup [filename]; returns the error text, or null when restored. */
internal fun ObnofenViewModel.restoreProfileBackup(filename: String): String? {
    val file = ProfileAutoBackupStorage.resolveBackupFile(application, filename)
        ?: return application.getString(R.string.settings_profile_import_invalid)
    return importFromWizardPath(file.path, ProfileImportMode.REPLACE, ProfileImportSections())
}

internal fun ObnofenViewModel.removeWatchHistoryEntry(id: String) {
    viewModelScope.launch { store.deleteWatchHistory(id) }
}

/** Sends [playlist] to the setup session of the TV that shows [code] (the phone's half of the QR setup). */
internal fun ObnofenViewModel.sendPlaylistToTv(code: String, playlist: Playlist) {
    viewModelScope.launch {
        val panelUrl = store.getSetting(ObnofenApp.KEY_PANEL_URL)?.takeIf { it.isNotBlank() }
            ?: return@launch show { it.copy(pairingError = application.getString(R.string.pairing_failed)) }
        runCatching {
            withContext(Dispatchers.IO) {
                SetupRepository().submitPlaylist(
                    SetupUrlResolver.resolveBaseUrl(panelUrl), code, playlist.name, playlist.type, url = playlist.url, server = playlist.server,
                    username = playlist.username, password = playlist.password, macAddress = playlist.macAddress, epgUrl = playlist.epgUrl,
                )
            }
        }.onSuccess { closeQrSetupDialog() }
            .onFailure { e -> show { it.copy(pairingError = userFacingErrorMessage(e, R.string.error_generic)) } }
    }
}

/**
 * Rewrites the selected playlist's channel overrides through [edit] (given the playlist id, its raw channels by id and
 * the stored overrides), stores them, loads the guide again for the new mapping and then calls [done].
 */
internal fun ObnofenViewModel.editChannelOverrides(
    edit: (String, Map<String, com.obnofen.shared.model.Channel>, List<ChannelOverrideDto>) -> List<ChannelOverrideDto>,
    done: () -> Unit = {},
) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    val raw = state.value.channelGroups.flatMap { it.channels }.associate { it.id to it.toSharedModel() }
    viewModelScope.launch {
        val existing = store.getChannelOverridesForPlaylist(playlistId)
            .map { ChannelOverrideDto(it.playlistId, it.channelId, it.name, it.group, it.streamUrl, it.epgId) }
        val updated = edit(playlistId, raw, existing).filter { it.playlistId == playlistId }
            .map { ChannelOverrideEntity(it.playlistId, it.channelId, it.name, it.group, it.streamUrl, it.epgId) }
        store.setChannelOverridesForPlaylist(playlistId, updated)
        show { it.copy(channelOverrides = updated) }
        pushPrefsDebounced()
        done()
        reloadEpg()
    }
}

/** Opens the EPG mapping picker for [channel]; a guide served from the cache is loaded again, so that the picker lists every channel id of the guide. */
internal fun ObnofenViewModel.openEpgMapping(channel: Channel) {
    show { it.copy(epgMappingChannel = channel) }
    if (state.value.epgCacheAgeMs != null) viewModelScope.launch { reloadEpg() }
}
