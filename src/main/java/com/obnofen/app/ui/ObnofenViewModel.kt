package com.obnofen.app.ui

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.ui.PlayerView
import com.obnofen.app.ObnofenApp
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.R
import com.obnofen.app.automotive.AutomotiveBrowseCatalog
import com.obnofen.app.automotive.AutomotiveTuneBridge
import com.obnofen.app.data.EpgRepository
import com.obnofen.app.data.PlaylistRepository
import com.obnofen.app.data.SeriesRepository
import com.obnofen.app.data.VodRepository
import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import com.obnofen.app.data.epg.EpgReminderTemplatePresets
import com.obnofen.app.data.epg.IcalExporter
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.EpgFavoriteProgramId
import com.obnofen.app.data.local.EpgKeywordAlertEntity
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.RecordingConflict
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.data.local.WatchContentType
import com.obnofen.app.data.local.WatchHistoryContentType
import com.obnofen.app.data.local.WatchHistoryEntity
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.app.data.m3u.M3uSnapshotExporter
import com.obnofen.app.data.m3u.PlaylistUriReader
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistDiff
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.model.SeriesEpisode
import com.obnofen.app.data.model.SeriesItem
import com.obnofen.app.data.model.VodItem
import com.obnofen.app.data.model.XtreamLiveCategory
import com.obnofen.app.data.model.toAppChannel
import com.obnofen.app.data.model.toSharedChannel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.panel.PanelAnnouncement
import com.obnofen.app.data.panel.PanelRepository
import com.obnofen.app.data.panel.SetupRepository
import com.obnofen.app.data.panel.SetupUrlResolver
import com.obnofen.app.data.panel.UserPrefsSync
import com.obnofen.app.data.playlist.AndroidPlaylistDiffChannelLoader
import com.obnofen.app.data.playlist.AndroidPlaylistDiffSyncPort
import com.obnofen.app.data.playlist.ChannelRules
import com.obnofen.app.data.profile.ProfileDataExporter
import com.obnofen.app.data.profile.ProfileDataImporter
import com.obnofen.app.data.profile.ProfileExportSections
import com.obnofen.app.data.profile.ProfileImportMode
import com.obnofen.app.data.profile.ProfileImportPreview
import com.obnofen.app.data.profile.ProfileImportSections
import com.obnofen.app.data.protocol.M3uParser
import com.obnofen.app.data.protocol.XtreamClient
import com.obnofen.app.data.security.SecureSettings
import com.obnofen.app.data.settings.EpgMiniBarZapScope
import com.obnofen.app.i18n.ParityLocaleHelper
import com.obnofen.app.playback.AudioOffsetState
import com.obnofen.app.playback.CatchupDownloadManager
import com.obnofen.app.playback.DvrRecordingHelper
import com.obnofen.app.playback.FailoverPlaybackHelper
import com.obnofen.app.playback.LatencyCompareResult
import com.obnofen.app.playback.StreamLatencyProbe
import com.obnofen.app.playback.StreamRecorder
import com.obnofen.app.playback.VodDownloadManager
import com.obnofen.app.playback.isBlockedForLatencyProbe
import com.obnofen.app.tmdb.AndroidTmdbClient
import com.obnofen.app.tv.TvDeepLinks
import com.obnofen.app.ui.dvr.RecordingLibraryFilter
import com.obnofen.app.ui.dvr.RecordingLibrarySort
import com.obnofen.app.ui.screens.checkForUpdate
import com.obnofen.app.ui.voice.VoiceChannelParser
import com.obnofen.app.work.EpgRefreshScheduler
import com.obnofen.app.work.WorkScheduler
import com.obnofen.shared.dvr.RecordingSeriesTitle
import com.obnofen.shared.dvr.RecordingSource
import com.obnofen.shared.epg.EpgAutoMapProposal
import com.obnofen.shared.epg.EpgDayMath.DAY_MS
import com.obnofen.shared.epg.EpgUnmappedChannelEntry
import com.obnofen.shared.epg.buildEpgUnmappedReport
import com.obnofen.shared.epg.proposeEpgAutoMappings
import com.obnofen.shared.errors.UserFacingErrorMapper
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.suggestFailoverGroupsCrossPlaylist
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.i18n.UserFacingErrorStringsProvider
import com.obnofen.shared.playlist.PlaylistDiffSyncEngine
import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import com.obnofen.shared.protocol.XtreamConnectionLimitGateAction
import com.obnofen.shared.protocol.decideConnectionLimitGateAction
import com.obnofen.shared.protocol.resolveConnectionLimitWarning
import com.obnofen.shared.search.UnifiedSearchChannelSource
import com.obnofen.shared.search.UnifiedSearchEngine
import com.obnofen.shared.search.UnifiedSearchInput
import com.obnofen.shared.search.UnifiedSearchRecordingSource
import com.obnofen.shared.search.UnifiedSearchResult
import com.obnofen.shared.search.UnifiedSearchScope
import com.obnofen.shared.search.UnifiedSearchSeriesSource
import com.obnofen.shared.search.UnifiedSearchVodSource
import com.obnofen.shared.ui.ParentalContentLock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * The one view model every screen talks to: it holds the app's [LocalStore] and the repositories,
 * and publishes everything the screens draw as [ObnofenUiState].
 */
class ObnofenViewModel(app: Application) : AndroidViewModel(app) {

    internal val application: Application = app
    internal val store: LocalStore = (app as ObnofenApp).localStore
    internal val playlistRepository = PlaylistRepository(store, localUriReader = { PlaylistUriReader.read(app, it) })
    internal val panelRepository = PanelRepository()
    internal val failoverPlayback = FailoverPlaybackHelper()
    private val epgRepository = EpgRepository(store)
    private val vodRepository = VodRepository()
    private val seriesRepository = SeriesRepository()

    internal val _state = MutableStateFlow(ObnofenUiState())
    val state: StateFlow<ObnofenUiState> = _state.asStateFlow()

    internal val _latencyCompareResult = MutableStateFlow<LatencyCompareResult?>(null)
    val latencyCompareResult: StateFlow<LatencyCompareResult?> = _latencyCompareResult.asStateFlow()

    class ChannelLatencyProbeOutcome(val latencyMs: Long?, val error: String?)

    private var playlistJob: Job? = null
    private var playlistPrefsJob: Job? = null
    private var profileJob: Job? = null
    private var prefsPushJob: Job? = null
    private var sleepTimerJob: Job? = null
    /** Groups opened with the parental PIN in this session, as "playlistId|group". */
    private val unlockedGroups = mutableSetOf<String>()
    private var pendingLockedChannel: Channel? = null
    private var pendingProfileId: String? = null
    private var resumeLastChannelPending = false

    /** A channel number spoken before the channels had loaded (the query), tuned once they have. */
    private var voiceChannelPending: String? = null
    private var launchContextSet = false
    private var lastReminderIntent: Intent? = null
    private var lastDeepLink: Uri? = null
    private var activeWatchContent: ActiveWatchContent? = null
    private var playingRecordingId: String? = null

    init {
        viewModelScope.launch {
            val profileId = store.getActiveProfileId()
            _state.update {
                it.copy(
                    activeProfileId = profileId,
                    // With no settings stored yet, the language is the one the activity shows (ParityLocaleHelper).
                    parity = store.getParitySettings().let {
                        if (store.getParitySettingsUpdatedAtMs() == 0L) it.copy(locale = ParityLocaleHelper.readPersistedLocale(application)) else it
                    },
                    hasParentalPin = store.hasParentalPin(),
                    parentalBlockEnabled = store.isParentalBlockEnabled(),
                    prefsSyncEnabled = store.getSetting(KEY_PREFS_SYNC_ENABLED) == "true",
                    epgBackgroundRefresh = store.getSetting(ObnofenApp.KEY_EPG_BACKGROUND_REFRESH) != "false",
                    favoritesOnlyFilter = store.isFavoritesOnlyFilterEnabled(),
                    streamFailoverEnabled = store.isStreamFailoverEnabled(),
                    rememberChannelAudioEnabled = store.isRememberChannelAudioEnabled(),
                    epgReminderTemplates = store.getEpgReminderTemplates(),
                    epgReminderTemplatesAutoApply = store.isEpgReminderTemplatesAutoApplyEnabled(),
                    mergedPlaylistIds = store.getMergedPlaylistIds(),
                    playlistDiffSyncLog = store.getPlaylistDiffSyncLog(),
                    channelHealth = store.getChannelHealthMap().mapValues { e -> e.value.status },
                )
            }
            refreshFailoverConfigCounts()
            observeProfile(profileId)
            if (_state.value.checkUpdatesOnStartup) checkForUpdate()
        }
        viewModelScope.launch {
            store.observePlaylists().collect { playlists ->
                _state.update { it.copy(playlists = playlists) }
                if (_state.value.selectedPlaylist == null && playlistJob?.isActive != true) playlists.firstOrNull()?.let(::selectPlaylist)
            }
        }
        viewModelScope.launch { loadDeviceSettings() }
        viewModelScope.launch { store.observeProfiles().collect { p -> _state.update { it.copy(profiles = p) } } }
        viewModelScope.launch { store.observeEpgReminders().collect { r -> _state.update { it.copy(epgReminders = r) } } }
        viewModelScope.launch { store.observeEpgProgramNotes().collect { n -> _state.update { it.copy(epgNotes = n) } } }
        viewModelScope.launch { store.observeEpgFavoritePrograms().collect { f -> _state.update { it.copy(epgFavoritePrograms = f) } } }
        viewModelScope.launch {
            store.observeRecentChannels().collect { r ->
                _state.update { it.copy(recentChannels = r.sortedWith(RecentChannelWatchedAtDescendingComparator())) }
            }
        }
        viewModelScope.launch { store.observeScheduledRecordings().collect { r -> _state.update { it.copy(scheduledRecordings = r) } } }
        viewModelScope.launch { store.observeSeriesLinkRules().collect { r -> _state.update { it.copy(seriesLinkRules = r) } } }
        AutomotiveTuneBridge.setListener { channelId ->
            AutomotiveBrowseCatalog.findChannel(channelId)?.let { viewModelScope.launch { selectChannel(it) } }
        }
    }

    override fun onCleared() {
        AutomotiveTuneBridge.setListener(null)
    }

    // region Playlists and channels

    /** Adds an M3U playlist; it becomes the selected one. */
    fun addM3uPlaylist(name: String, url: String, epgUrl: String = "") {
        viewModelScope.launch { runReporting { ObnofenViewModelAddM3u(epgUrl, this@ObnofenViewModel, name, url)() } }
    }

    internal suspend fun persistAppend(playlist: Playlist) {
        selectPlaylist(playlist)
        store.savePlaylists(store.getPlaylists() + playlist)
        _state.update { it.copy(showAddDialog = false) }
        EpgRefreshScheduler.maybeRefreshOnPlaylistChange(application, _state.value.parity)
    }

    fun selectPlaylist(playlist: Playlist) {
        _state.update { it.copy(mergedBrowseActive = false) }
        playlistJob?.cancel()
        playlistJob = viewModelScope.launch { loadPlaylist(playlist) }
    }

    private suspend fun loadPlaylist(playlist: Playlist) {
        _state.update {
            it.copy(selectedPlaylist = playlist, channelGroups = emptyList(), epgPrograms = emptyList(), isLoading = true)
        }
        playlistPrefsJob?.cancel()
        playlistPrefsJob = viewModelScope.launch {
            launch { store.observeLockedGroups(playlist.id).collect { l -> _state.update { it.copy(lockedGroups = l) } } }
            launch { store.observeGroupPrefs(playlist.id).collect { g -> _state.update { it.copy(groupPrefs = g) } } }
            launch { store.observeChannelPrefs(playlist.id).collect { c -> _state.update { it.copy(channelPrefs = c) } } }
            launch { store.observeCustomGroups(playlist.id).collect { g -> _state.update { it.copy(customGroups = g) } } }
            launch { store.observeChannelOverrides(playlist.id).collect { o -> _state.update { it.copy(channelOverrides = o) } } }
            launch { store.observeCustomM3uChannels(playlist.id).collect { c -> _state.update { it.copy(customM3uChannels = c) } } }
            launch { store.observeKidsAllowedGroups(playlist.id).collect { k -> _state.update { it.copy(kidsAllowedGroups = k) } } }
            // The automotive browse tree follows the rules as they change.
            launch { _state.map { channelRules(it) to it.channelGroups }.distinctUntilChanged().collect { publishAutomotiveCatalog() } }
        }
        val groups = runCatching { playlistRepository.loadChannelGroups(playlist).groups }
            .onFailure { e ->
                if (e is CancellationException) throw e
                _state.update { it.copy(isLoading = false, error = userFacingErrorMessage(e, R.string.error_generic)) }
            }
            .getOrNull() ?: return
        val rules = ChannelRules.load(store, playlist.id)
        _state.update {
            it.copy(
                isLoading = false, channelGroups = groups, channelPrefs = rules.channelPrefs, groupPrefs = rules.groupPrefs,
                customGroups = rules.customGroups, channelOverrides = rules.channelOverrides, customM3uChannels = rules.customM3uChannels,
                kidsAllowedGroups = rules.kidsAllowedGroups, kidsModeEnabled = rules.kidsModeEnabled,
            )
        }
        _state.update { it.copy(subtitleOffsetMs = store.getSubtitleOffsetMs(playlist.id)) }
        loadSmartZapHints(playlist.id)
        publishAutomotiveCatalog()
        viewModelScope.launch { refreshXtreamConnectionLimit(playlist) }
        if (resumeLastChannelPending) {
            resumeLastChannelPending = false
            val last = store.getLastLiveChannel(playlist.id)
            allChannels().firstOrNull { it.id == last?.channelId }?.let(::selectChannel)
        }
        voiceChannelPending?.let { query ->
            voiceChannelPending = null
            handleVoiceSearchQuery(query)
        }
        viewModelScope.launch { loadEpg(playlist, allChannels()) }
    }

    /** Drops the selected playlist's guide cache and loads its guide again, for the channels as their overrides now map them. */
    internal suspend fun reloadEpg() {
        val playlist = _state.value.selectedPlaylist ?: return
        store.clearEpgCacheForPlaylist(playlist.id)
        loadEpg(playlist, allChannels())
    }

    private suspend fun loadEpg(playlist: Playlist, channels: List<Channel>) {
        val result = runCatching {
            epgRepository.loadPrograms(
                playlist = playlist,
                channels = channels,
                channelEpgKeys = channels.map(::epgKey),
                channelNames = channels.associate { epgKey(it) to it.name },
            )
        }.getOrNull() ?: return
        if (_state.value.selectedPlaylist?.id != playlist.id) return
        _state.update {
            it.copy(epgPrograms = result.programs, epgCacheAgeMs = result.cacheAgeMs, epgDisplayNameKeysByXmlId = result.displayNameKeysByXmlId)
        }
        if (_state.value.epgReminderTemplatesAutoApply) applyEpgReminderTemplatesInternal()
    }

    /** The selected playlist's channels through the user's rules ([ChannelRules]) or, in merged browse, the merged list; then the favourites-only filter. */
    internal fun visibleChannelGroups(): List<ChannelGroup> {
        val s = _state.value
        val favoriteIds = s.favorites.map { it.channelId }.toSet()
        return (if (s.mergedBrowseActive) s.mergedChannelGroups else ruledChannelGroups(s, s.showHiddenChannels))
            .filter { s.selectedGroupFilter == null || it.name == s.selectedGroupFilter }
            .map { group -> group.copy(channels = group.channels.filter { !s.favoritesOnlyFilter || it.id in favoriteIds }) }
            .filter { it.channels.isNotEmpty() }
    }

    private fun channelRules(s: ObnofenUiState) = ChannelRules(
        s.channelPrefs, s.groupPrefs, s.customGroups, s.channelOverrides, s.customM3uChannels, s.kidsAllowedGroups, s.kidsModeEnabled,
    )

    private fun ruledChannelGroups(s: ObnofenUiState, showHidden: Boolean): List<ChannelGroup> =
        s.selectedPlaylist?.let { channelRules(s).apply(s.channelGroups, it, showHidden) } ?: s.channelGroups

    /** Every channel of the playlist as the rules show it, hidden ones included (for tuning by id). */
    internal fun allChannels(): List<Channel> = ruledChannelGroups(_state.value, showHidden = true).flatMap { it.channels }

    private fun publishAutomotiveCatalog() {
        val s = _state.value
        val favoriteIds = s.favorites.map { it.channelId }.toSet()
        val groups = ruledChannelGroups(s, showHidden = false)
        AutomotiveBrowseCatalog.update(groups, groups.flatMap { it.channels }.filter { it.id in favoriteIds })
    }

    fun isMergedView(): Boolean = _state.value.mergedBrowseActive

    fun setContentTab(tab: ContentTab) {
        _state.update { it.copy(contentTab = tab) }
        val playlist = _state.value.selectedPlaylist ?: return
        viewModelScope.launch {
            runReporting {
                when (tab) {
                    ContentTab.LIVE -> Unit
                    ContentTab.RADIO -> {
                        val radio = playlistRepository.loadRadioChannels(playlist)
                        _state.update { it.copy(radioChannels = radio) }
                    }
                    ContentTab.VOD -> {
                        val vod = vodRepository.loadVod(playlist)
                        _state.update { it.copy(vodCategories = vod.categories, vodItems = vod.items, vodCollections = vod.collections) }
                    }
                    ContentTab.SERIES -> {
                        val series = seriesRepository.loadSeries(playlist)
                        _state.update {
                            it.copy(seriesCategories = series.categories, seriesItems = series.items, seriesCollections = series.collections)
                        }
                    }
                    ContentTab.RECORDINGS -> refreshRecordingLibrary()
                }
            }
        }
    }

    /** Tunes to [channel]; a channel of a locked group first asks for the parental PIN. */
    fun selectChannel(channel: Channel) {
        val playlist = _state.value.selectedPlaylist
        if (playlist != null && isGroupLocked(playlist.id, channel.group)) {
            pendingLockedChannel = channel
            _state.update { it.copy(showPinDialog = true, parentalPinError = false) }
            return
        }
        if (askBeforeTunePastConnectionLimit(channel)) return
        activeWatchContent = null
        playingRecordingId = null
        if (playlist != null) loadChannelTrackPreferences(playlist, channel)
        playingCatchupProgram = null
        playingTimeshift = false
        _state.update { it.copy(selectedChannel = channel, showPinDialog = false, pipChannelPickerVisible = false) }
        if (playlist == null) return
        reportTune(playlist.id, channel)
        viewModelScope.launch {
            store.addRecentChannel(playlist.id, channel.id, channel.name)
            recordSmartZapTune(playlist.id, channel)
            recordRecentChannelSelection(_state.value.parity.recentChannelDelaySec)
        }
    }

    fun isGroupLocked(playlistId: String, group: String): Boolean =
        _state.value.lockedGroups.any { it.playlistId == playlistId && it.groupName == group } &&
            "$playlistId|$group" !in unlockedGroups

    /** A right PIN opens the group of the channel that asked for it, for this session. */
    fun submitParentalPin(pin: String) {
        if (!store.verifyParentalPin(pin)) {
            _state.update { it.copy(parentalPinError = true) }
            return
        }
        pinVerifiedAtMs = System.currentTimeMillis()
        val channel = pendingLockedChannel
        pendingLockedChannel = null
        _state.update { it.copy(showPinDialog = false, parentalPinError = false) }
        pendingPinAction?.also { pendingPinAction = null }?.invoke()
        val playlist = _state.value.selectedPlaylist ?: return
        if (channel != null) {
            unlockedGroups += "${playlist.id}|${channel.group}"
            selectChannel(channel)
        }
    }

    fun setParentalPin(pin: String) {
        store.setParentalPinHash(SecureSettings.hashPin(pin))
        _state.update { it.copy(hasParentalPin = true) }
    }

    fun dismissPinDialog() {
        pendingLockedChannel = null
        pendingPinAction = null
        _state.update { it.copy(showPinDialog = false, parentalPinError = false) }
    }

    fun toggleFavorite(channel: Channel) {
        val playlist = _state.value.selectedPlaylist ?: return
        val isFavorite = _state.value.favorites.any { it.playlistId == playlist.id && it.channelId == channel.id }
        viewModelScope.launch {
            if (isFavorite) store.deleteFavorite(playlist.id, channel.id) else store.upsertFavorite(playlist.id, channel.id, channel.name)
            pushPrefsDebounced()
            WorkScheduler.scheduleFavoritesWidgetUpdate(application)
        }
    }

    fun toggleFavoritesOnlyFilter() {
        val enabled = !_state.value.favoritesOnlyFilter
        _state.update { it.copy(favoritesOnlyFilter = enabled) }
        viewModelScope.launch { store.setFavoritesOnlyFilterEnabled(enabled) }
    }

    fun enterChannelLockSelectionMode() = withParentalPin(_state.value.parity.pinForChannelOptions) {
        _state.update { it.copy(channelLockSelectionMode = true, selectedChannelIdsForLock = emptySet()) }
    }

    fun toggleChannelLockSelection(channelId: String) = _state.update {
        val ids = it.selectedChannelIdsForLock
        it.copy(selectedChannelIdsForLock = if (channelId in ids) ids - channelId else ids + channelId)
    }

    fun cancelChannelLockSelection() =
        _state.update { it.copy(channelLockSelectionMode = false, selectedChannelIdsForLock = emptySet()) }

    /** Locks the groups of the picked channels (every group when none is picked). */
    fun bulkLockChannels(): Unit = withParentalPin(_state.value.parity.pinForGroupOptions) { bulkLockChannelsUnguarded() }

    private fun bulkLockChannelsUnguarded() {
        val s = _state.value
        val playlist = s.selectedPlaylist ?: return
        val toLock = lockSelectionGroups(s).filterNot { isGroupLockedStored(s, playlist.id, it) }
        cancelChannelLockSelection()
        viewModelScope.launch { bulkLockAllUnlockedGroupsInternal(toLock, playlist.id) }
    }

    fun bulkUnlockChannels(): Unit = withParentalPin(_state.value.parity.pinForGroupOptions) { bulkUnlockChannelsUnguarded() }

    private fun bulkUnlockChannelsUnguarded() {
        val s = _state.value
        val playlist = s.selectedPlaylist ?: return
        val locked = lockSelectionGroups(s).filter { isGroupLockedStored(s, playlist.id, it) }.toSet()
        cancelChannelLockSelection()
        viewModelScope.launch { bulkUnlockAllLockedGroupsInternal(locked, playlist.id) }
    }

    private fun lockSelectionGroups(s: ObnofenUiState): List<String> = s.channelGroups
        .filter { g -> s.selectedChannelIdsForLock.isEmpty() || g.channels.any { it.id in s.selectedChannelIdsForLock } }
        .map { it.name }

    private fun isGroupLockedStored(s: ObnofenUiState, playlistId: String, group: String) =
        s.lockedGroups.any { it.playlistId == playlistId && it.groupName == group }

    // endregion

    // region Launch, intents and deep links

    fun setLaunchContext(isColdStart: Boolean, isLauncher: Boolean) {
        if (launchContextSet) return
        launchContextSet = true
        if (!isColdStart || !isLauncher) return
        viewModelScope.launch {
            if (!store.isBootResumeLastChannelEnabled()) return@launch
            val playlist = _state.value.selectedPlaylist
            if (playlist != null && _state.value.channelGroups.isNotEmpty()) {
                val last = store.getLastLiveChannel(playlist.id)
                allChannels().firstOrNull { it.id == last?.channelId }?.let(::selectChannel)
            } else {
                resumeLastChannelPending = true
            }
        }
    }

    /** Opens the channel a reminder notification points at. */
    fun handleReminderIntent(intent: Intent?) {
        if (intent == null || intent === lastReminderIntent) return
        val playlistId = intent.getStringExtra("playlistId") ?: return
        val channelId = intent.getStringExtra("channelId") ?: return
        lastReminderIntent = intent
        tuneTo(playlistId, channelId)
    }

    /** Opens the channel or VOD title a [TvDeepLinks] link (TV launcher, widget, notification) names. */
    fun handleTvDeepLink(uri: Uri?) {
        if (uri == null || uri == lastDeepLink || uri.scheme != TvDeepLinks.SCHEME) return
        lastDeepLink = uri
        val segments = uri.pathSegments
        val playlistId = segments.getOrNull(0) ?: return
        when (uri.host) {
            TvDeepLinks.HOST_CHANNEL, TvDeepLinks.HOST_REMINDER -> tuneTo(playlistId, segments.getOrNull(1) ?: return)
            TvDeepLinks.HOST_WATCH -> if (segments.getOrNull(1) == WatchContentType.VOD.name) {
                val contentId = segments.getOrNull(2) ?: return
                viewModelScope.launch {
                    runReporting {
                        val playlist = store.getPlaylists().firstOrNull { it.id == playlistId } ?: return@runReporting
                        if (_state.value.selectedPlaylist?.id != playlistId) loadPlaylist(playlist)
                        vodRepository.loadVod(playlist).items.firstOrNull { it.id == contentId }?.let(::playVod)
                    }
                }
            }
        }
    }

    private fun tuneTo(playlistId: String, channelId: String) {
        playlistJob?.cancel()
        playlistJob = viewModelScope.launch {
            if (_state.value.selectedPlaylist?.id != playlistId || _state.value.channelGroups.isEmpty()) {
                val playlist = store.getPlaylists().firstOrNull { it.id == playlistId } ?: return@launch
                loadPlaylist(playlist)
            }
            allChannels().firstOrNull { it.id == channelId }?.let(::selectChannel)
        }
    }

    fun handleSearchKeyPress() = openUnifiedSearch()

    /** A spoken channel number tunes to that channel; other speech opens the search with it. */
    fun handleVoiceSearchQuery(query: String) {
        val number = VoiceChannelParser.parseChannelNumber(query)
        if (number != null && _state.value.channelGroups.isEmpty()) {
            voiceChannelPending = query
            return
        }
        val channel = number?.let { visibleChannelGroups().flatMap { g -> g.channels }.getOrNull(it - 1) }
        if (channel != null) selectChannel(channel)
        else _state.update { it.copy(searchQuery = query, unifiedSearchVisible = true) }
    }

    // endregion

    // region Dialogs and navigation

    fun clearError() = _state.update { it.copy(error = null) }
    fun openAddDialog() = withParentalPin(_state.value.parity.pinForPlaylists) { _state.update { it.copy(showAddDialog = true) } }
    fun openPanelDialog() = _state.update { it.copy(showPanelDialog = true) }
    fun openQrSetupDialog() = _state.update { it.copy(showQrSetupDialog = true) }
    fun openSettings() = withParentalPin(_state.value.parity.pinForSettings) { _state.update { it.copy(showSettings = true) } }
    fun closeSettings() = _state.update { it.copy(showSettings = false) }
    fun openCommandPalette() = _state.update { it.copy(showCommandPalette = true) }
    fun closePlaylistStudio() = _state.update { it.copy(showPlaylistStudio = false) }
    fun dismissExternalPlayerPrompt() = _state.update { it.copy(showExternalPlayerPrompt = false) }
    fun openEpgFullscreen() = withParentalPin(_state.value.parity.pinForEpg) { _state.update { it.copy(showEpgGuide = true) } }
    fun openUnifiedSearch() = _state.update { it.copy(unifiedSearchVisible = true) }
    fun openProfileWizard() = _state.update { it.copy(showProfileWizard = true) }
    fun showPipChannelPicker() = _state.update { it.copy(pipChannelPickerVisible = true) }
    fun hidePipChannelPicker() = _state.update { it.copy(pipChannelPickerVisible = false) }

    /** Closes the topmost screen; with nothing open it asks to leave the app. */
    fun navigateBack() = _state.update { s ->
        when {
            s.showPlaylistDiff -> s.copy(showPlaylistDiff = false)
            s.showSettings -> s.copy(showSettings = false)
            s.showEpgGuide -> s.copy(showEpgGuide = false)
            s.multiViewEnabled -> s.copy(multiViewEnabled = false)
            s.selectedChannel != null -> s.copy(selectedChannel = null)
            else -> s.copy(showConfirmExit = true)
        }
    }

    fun enterMultiView() {
        viewModelScope.launch {
            val layout = store.getMultiviewLayout()
            _state.update { it.copy(multiViewEnabled = true, multiviewLayout = layout) }
        }
    }

    fun setMultiviewPickPlaylist(playlistId: String) {
        val playlist = _state.value.playlists.firstOrNull { it.id == playlistId } ?: return
        _state.update {
            it.copy(
                multiviewPickPanePlaylistId = playlistId,
                multiviewPickerReturnPlaylistId = it.multiviewPickerReturnPlaylistId ?: it.selectedPlaylist?.id,
            )
        }
        selectPlaylist(playlist)
    }

    fun cancelMultiviewPick() {
        val returnId = _state.value.multiviewPickerReturnPlaylistId
        _state.update {
            it.copy(multiviewPickPaneIndex = null, multiviewPickPanePlaylistId = null, multiviewPickerReturnPlaylistId = null)
        }
        _state.value.playlists.firstOrNull { it.id == returnId && it.id != _state.value.selectedPlaylist?.id }?.let(::selectPlaylist)
    }

    fun userFacingErrorMessage(error: Throwable, fallbackRes: Int): String = UserFacingErrorMapper.resolve(
        error,
        UserFacingErrorStringsProvider.forLocale(_state.value.parity.locale),
        application.getString(fallbackRes),
    )

    private suspend fun runReporting(block: suspend () -> Unit) {
        runCatching { block() }.onFailure { e -> _state.update { it.copy(error = userFacingErrorMessage(e, R.string.error_generic)) } }
    }

    // endregion

    // region EPG, reminders and recordings

    private fun epgKey(channel: Channel): String = channel.epgId ?: channel.id

    fun programsForChannel(channel: Channel): List<EpgProgram> =
        _state.value.epgPrograms.filter { it.channelId == epgKey(channel) }.sortedWith(ProgramsForChannelComparator())

    fun availableEpgGenres(): List<String> = _state.value.epgPrograms.map { it.category }
        .filter { it.isNotBlank() }.distinct().sortedWith(ObnofenViewModelAvailableEpgGenresComparator())

    /** Shows [program] in the guide's preview; with autoplay on, its channel plays behind the guide. */
    fun selectEpgPreview(channel: Channel, program: EpgProgram) {
        _state.update { it.copy(selectedEpgPreview = EpgPreviewState(channel, program, channel.logoUrl)) }
        if (_state.value.parity.let { it.previewEnabled && it.autoplayGuidePreview }) selectChannel(channel)
    }

    fun supportsCatchup(channel: Channel): Boolean = (channel.catchupDays ?: 0) > 0 || !channel.catchupSource.isNullOrBlank()

    /** A programme already over plays as catch-up where the channel has it, else the channel plays live; the guide closes unless set to stay. */
    fun tuneEpgProgram(channel: Channel, program: EpgProgram) {
        if (!_state.value.parity.stayOnGuide) _state.update { it.copy(showEpgGuide = false) }
        val playlist = _state.value.selectedPlaylist
        if (playlist == null || program.stopMs >= System.currentTimeMillis() || !supportsCatchup(channel)) {
            selectChannel(channel)
            return
        }
        viewModelScope.launch {
            val url = withContext(Dispatchers.IO) { runCatching { resolveCatchupStreamUrl(playlist, channel, program) }.getOrNull() }
            if (url == null) selectChannel(channel)
            else {
                activeWatchContent = null; playingRecordingId = null; playingTimeshift = false; playingCatchupProgram = program
                _state.update { it.copy(selectedChannel = channel.copy(streamUrl = url), selectedEpgPreview = null, showEpgGuide = it.showEpgGuide && it.parity.stayOnGuide) }
            }
        }
    }

    fun playCatchup(channel: Channel, program: EpgProgram) {
        val playlist = _state.value.selectedPlaylist ?: return
        viewModelScope.launch {
            runReporting {
                val url = withContext(Dispatchers.IO) { playCatchupUrl(playlist, channel, program) }
                activeWatchContent = null; playingRecordingId = null; playingTimeshift = false; playingCatchupProgram = program
                _state.update { it.copy(selectedChannel = channel.copy(streamUrl = url), selectedEpgPreview = null, showEpgGuide = it.showEpgGuide && it.parity.stayOnGuide) }
            }
        }
    }

    /** Stores a reminder for [program] and makes sure the reminder check is scheduled. */
    fun addEpgReminder(channel: Channel, program: EpgProgram) {
        val playlist = _state.value.selectedPlaylist ?: return
        viewModelScope.launch { storeReminders(playlist.id, listOf(channel to program)) }
    }

    /** A reminder for each programme of [channel] still to start on the day beginning at [dayStart]. */
    fun addEpgRemindersForDay(channel: Channel, dayStart: Long) {
        val playlist = _state.value.selectedPlaylist ?: return
        val now = System.currentTimeMillis()
        val programs = _state.value.epgPrograms
            .filter { it.channelId == epgKey(channel) && it.startMs >= dayStart && it.startMs < dayStart + DAY_MS && it.startMs > now }
            .sortedWith(ProgramsForChannelInWindowComparator())
        viewModelScope.launch { storeReminders(playlist.id, programs.map { channel to it }) }
    }

    private suspend fun storeReminders(playlistId: String, items: List<Pair<Channel, EpgProgram>>) {
        if (items.isEmpty()) return
        items.forEach { (channel, program) ->
            store.upsertEpgReminder(
                EpgReminderEntity(
                    id = EpgFavoriteProgramId.generate(playlistId, channel.id, program.startMs),
                    playlistId = playlistId,
                    channelId = channel.id,
                    programTitle = program.title,
                    startMs = program.startMs,
                ),
            )
        }
        WorkScheduler.scheduleEpgReminders(application)
        pushPrefsDebounced()
    }

    private suspend fun applyEpgReminderTemplatesInternal() {
        val templates = _state.value.epgReminderTemplates.filter { it.enabled && it.autoApply }
        if (templates.isEmpty()) return
        val byKey = allChannels().associateBy(::epgKey)
        val matches = _state.value.epgPrograms
            .filter { p -> templates.any { it.matchesProgram(p) } }
            .mapNotNull { p -> byKey[p.channelId]?.let { it to p } }
            .sortedWith(ObnofenViewModelApplyEpgReminderTemplatesInternalComparator<Any>())
        storeReminders(_state.value.selectedPlaylist?.id ?: return, matches)
    }

    internal suspend fun persistEpgReminderTemplates(templates: List<EpgReminderTemplate>) {
        store.setEpgReminderTemplates(templates)
        _state.update { it.copy(epgReminderTemplates = templates) }
        pushPrefsDebounced()
    }

    fun addEpgReminderTemplate(name: String, pattern: String, daysOfWeek: Set<Int>, autoApply: Boolean, fromMinutes: Int?, toMinutes: Int?) {
        viewModelScope.launch {
            ObnofenViewModelAddEpgReminderTemplate(name.trim(), pattern.trim(), daysOfWeek, autoApply, fromMinutes, toMinutes, this@ObnofenViewModel)()
        }
    }

    fun addEpgReminderTemplatePreset(preset: EpgReminderTemplatePreset) {
        viewModelScope.launch { ObnofenViewModelAddEpgReminderTemplatePreset(preset, this@ObnofenViewModel)() }
    }

    fun exportChannelEpgIcal(channel: Channel): String =
        IcalExporter.exportForChannel(epgKey(channel), channel.name, programsForChannel(channel).sortedWith(ExportEpgStartMsComparator()))

    /** Schedules a recording of [channel], once or on [repeat]; overlaps with recordings already scheduled are reported. */
    fun scheduleProgramRecording(
        channel: Channel, title: String, startMs: Long, stopMs: Long, repeat: RecordingRepeatType = RecordingRepeatType.NONE,
    ): Unit = withParentalPin(_state.value.parity.pinForRecord) {
        scheduleProgramRecordingUnguarded(channel, title, startMs, stopMs, repeat)
    }

    private fun scheduleProgramRecordingUnguarded(channel: Channel, title: String, startMs: Long, stopMs: Long, repeat: RecordingRepeatType) {
        val playlist = _state.value.selectedPlaylist ?: return
        val parity = _state.value.parity
        val recording = ScheduledRecordingEntity(
            id = UUID.randomUUID().toString(),
            playlistId = playlist.id,
            channelId = channel.id,
            channelName = channel.name,
            streamUrl = channel.streamUrl,
            title = title,
            startMs = startMs,
            endMs = stopMs,
            repeatType = repeat.name,
            paddingBeforeMin = parity.recordPaddingBeforeMin,
            paddingAfterMin = parity.recordPaddingAfterMin,
            createdAtMs = System.currentTimeMillis(),
        )
        val conflicts = _state.value.scheduledRecordings.filter { RecordingConflict.overlaps(it, recording) }
        viewModelScope.launch {
            store.upsertScheduledRecording(recording)
            WorkScheduler.scheduleRecording(application, recording)
            if (conflicts.isNotEmpty()) _state.update { it.copy(pendingRecordingConflict = PendingRecordingConflict(recording, conflicts)) }
        }
    }

    fun cancelRecording(id: String) {
        viewModelScope.launch {
            store.deleteScheduledRecording(id)
            WorkScheduler.cancelScheduledRecording(application, id)
        }
    }

    internal suspend fun createSeriesLinkRuleInternal(playlist: Playlist, channel: Channel, anchorProgram: EpgProgram) {
        val parity = _state.value.parity
        store.upsertSeriesLinkRule(
            SeriesLinkRuleEntity(
                id = UUID.randomUUID().toString(),
                playlistId = playlist.id,
                channelId = channel.id,
                channelName = channel.name,
                titlePattern = RecordingSeriesTitle.normalizeTitleKeyword(anchorProgram.title),
                paddingBeforeMin = parity.recordPaddingBeforeMin,
                paddingAfterMin = parity.recordPaddingAfterMin,
                enabled = true,
                createdAtMs = System.currentTimeMillis(),
            ),
        )
        WorkScheduler.scheduleSeriesLinkScan(application)
    }

    fun createSeriesLinkRule(channel: Channel, anchorProgram: EpgProgram) {
        val playlist = _state.value.selectedPlaylist ?: return
        viewModelScope.launch { runReporting { runCreateSeriesLinkRule(playlist, channel, anchorProgram) } }
    }

    fun deleteSeriesLinkRule(id: String) {
        viewModelScope.launch { runReporting { runDeleteSeriesLinkRule(id) } }
    }

    /** Reads the recording folder, adds files not known yet, and refreshes the storage figures. */
    fun refreshRecordingLibrary() {
        viewModelScope.launch {
            val folder = _state.value.parity.recordingFolderUri
            val (library, stats) = withContext(Dispatchers.IO) {
                val existing = store.getRecordings()
                val synced = DvrRecordingHelper.syncScannedFiles(listRecordingLibrary(folder), existing)
                synced.drop(existing.size).forEach { store.upsertRecording(it) }
                synced to computeDvrStorageStats(folder, _state.value.scheduledRecordings.size)
            }
            _state.update { it.copy(recordingLibrary = library, dvrStorageStats = stats) }
        }
    }

    fun filteredRecordingLibrary(
        items: List<RecordingEntity>,
        filter: RecordingLibraryFilter,
        sort: RecordingLibrarySort,
        channelName: String?,
    ): List<RecordingEntity> {
        val source = when (filter) {
            RecordingLibraryFilter.ALL -> null
            RecordingLibraryFilter.MANUAL -> RecordingSource.MANUAL
            RecordingLibraryFilter.SCHEDULED -> RecordingSource.SCHEDULED
            RecordingLibraryFilter.SERIES_LINK -> RecordingSource.SERIES_LINK
        }
        val comparator = when (sort) {
            RecordingLibrarySort.NEWEST -> RecordingUpdatedAtDescendingComparator()
            RecordingLibrarySort.OLDEST -> RecordingUpdatedAtComparator()
            RecordingLibrarySort.CHANNEL -> RecordingChannelNameComparator()
            RecordingLibrarySort.DURATION -> RecordingDurationDescendingComparator()
            RecordingLibrarySort.SIZE -> RecordingSizeDescendingComparator()
        }
        return items.filter { (source == null || it.source == source.name) && (channelName == null || it.channelName == channelName) }
            .sortedWith(comparator)
    }

    fun setRecordingLibraryFilter(filter: RecordingLibraryFilter) = _state.update { it.copy(recordingLibraryFilter = filter) }
    fun setRecordingLibrarySort(sort: RecordingLibrarySort) = _state.update { it.copy(recordingLibrarySort = sort) }
    fun setRecordingLibraryChannelFilter(channelName: String?) = _state.update { it.copy(recordingLibraryChannelFilter = channelName) }

    fun playRecording(item: RecordingEntity) {
        activeWatchContent = null
        playingRecordingId = item.id
        playingCatchupProgram = null
        playingTimeshift = false
        val channel = Channel(id = item.channelId, name = item.title, group = item.channelName, streamUrl = Uri.fromFile(File(item.filePath)).toString())
        _state.update { it.copy(selectedChannel = channel) }
    }

    fun deleteRecording(item: RecordingEntity) {
        viewModelScope.launch {
            if (deleteRecordingFile(item) || !File(item.filePath).exists()) {
                store.deleteRecording(item.id)
                _state.update { s -> s.copy(recordingLibrary = s.recordingLibrary.filterNot { it.id == item.id }) }
            }
        }
    }

    fun loadDvrCleanupPreview() {
        val s = _state.value
        _state.update { it.copy(dvrCleanupPreviewLoading = true) }
        viewModelScope.launch {
            val preview = withContext(Dispatchers.IO) { previewDvrCleanup(s.parity.recordingFolderUri, s.dvrAutoCleanupMaxGb) }
            _state.update { it.copy(dvrCleanupPreview = preview, dvrCleanupPreviewLoading = false) }
        }
    }

    fun loadDvrCleanupLog() {
        viewModelScope.launch { store.getDvrCleanupLog().let { log -> _state.update { it.copy(dvrCleanupLog = log) } } }
    }

    fun clearDvrCleanupLog() {
        viewModelScope.launch {
            store.clearDvrCleanupLog()
            _state.update { it.copy(dvrCleanupLog = emptyList()) }
        }
    }

    // endregion

    // region Playback

    /** The URL the player opens for [channel]: with failover on, the best candidate (from [retryFrom] on a retry). */
    suspend fun resolvePlaybackUrl(channel: Channel, multiviewPane: Boolean = false, retryFrom: Int? = null): String {
        val playlist = _state.value.selectedPlaylist ?: return channel.streamUrl
        if (playlist.type == PlaylistType.STALKER) return playlistRepository.resolveStalkerStream(playlist, channel, retryFrom != null)
        if (!_state.value.streamFailoverEnabled) return channel.streamUrl
        val config = store.loadFailoverConfig()
        val all = allChannels()
        val resolved = when {
            retryFrom != null && multiviewPane -> reprobeMultiviewPaneResolved(playlist, channel, config, all, retryFrom)
            retryFrom != null -> reprobePlaybackResolved(playlist, channel, config, all, retryFrom)
            multiviewPane -> resolveMultiviewPlayback(this, playlist, channel, config, all)
            else -> resolvePlaybackForTune(this, playlist, channel, config, all)
        }
        return resolved.candidate.url
    }

    internal suspend fun resolveProbeStreamUrl(playlist: Playlist, channel: Channel): String? =
        if (playlist.type == PlaylistType.STALKER) runCatching { playlistRepository.resolveStalkerStream(playlist, channel) }.getOrNull()
        else channel.streamUrl.takeIf { it.isNotBlank() }

    /** Probes [channel] (and its failover alternates when failover is on) and stores the health found. */
    fun probeChannelHealth(channel: Channel) {
        viewModelScope.launch { probeChannelHealthEntries(channel) }
    }

    internal suspend fun probeChannelHealthEntries(channel: Channel): List<ChannelHealthEntry> {
        val playlist = _state.value.selectedPlaylist ?: return emptyList()
        val entries = if (_state.value.streamFailoverEnabled) {
            probeChannelEntries(this@ObnofenViewModel, playlist, channel, store.loadFailoverConfig(), allChannels())
        } else {
            listOfNotNull(probeStreamUrl(this@ObnofenViewModel, playlist, channel)?.let { probeChannelEntry(this@ObnofenViewModel, playlist, channel, it) })
        }
        entries.forEach { store.upsertChannelHealth(it) }
        _state.update { s -> s.copy(channelHealth = s.channelHealth + entries.associate { "${it.playlistId}|${it.channelId}" to it.status }) }
        return entries
    }

    internal suspend fun probeChannelLatency(channel: Channel): ChannelLatencyProbeOutcome {
        val playlist = _state.value.selectedPlaylist
        if (channel.isBlockedForLatencyProbe() || playlist == null) return ChannelLatencyProbeOutcome(null, "DRM")
        val url = resolveProbeStreamUrl(playlist, channel) ?: return ChannelLatencyProbeOutcome(null, "Empty stream URL")
        val result = StreamLatencyProbe().measureTimeToFirstByte(url)
        return ChannelLatencyProbeOutcome(result.timeToFirstByteMs, result.error)
    }

    fun compareLatency(channelA: Channel, channelB: Channel) {
        _latencyCompareResult.value = LatencyCompareResult(channelA, channelB, isLoading = true)
        _state.update { it.copy(showLatencyCompareDialog = true) }
        viewModelScope.launch { compareChannelsLatency(channelA, channelB) }
    }

    fun autoSuggestFailover(allPlaylists: Boolean) {
        viewModelScope.launch { autoSuggestFailoverGroups(allPlaylists) }
    }

    internal suspend fun suggestFailoverGroupsAllPlaylistsInternal(): List<FailoverGroupDto> =
        suggestFailoverGroupsCrossPlaylist(
            store.getPlaylists().flatMap { playlist ->
                loadChannelGroupsOrEmpty(playlist).flatMap { it.channels }.map { playlist.id to it.toSharedModel() }
            },
        )

    internal suspend fun refreshFailoverConfigCounts() {
        val config = store.loadFailoverConfig()
        _state.update {
            it.copy(
                failoverGroups = config.groups,
                failoverAlternates = config.alternates,
                failoverGroupsCount = config.groups.size,
                failoverAlternatesCount = config.alternates.size,
            )
        }
    }

    /** Plays a VOD title; its position is kept as watch progress. A locked one asks for the parental PIN first. */
    fun playVod(item: VodItem): Unit = withContentUnlocked(item.isAdult, _state.value.vodCategories.firstOrNull { it.id == item.categoryId }?.name) {
        playingRecordingId = null
        playingCatchupProgram = null
        playingTimeshift = false
        activeWatchContent = ActiveWatchContent(item.id, WatchContentType.VOD, item.name)
        val channel = Channel(id = item.id, name = item.name, group = item.categoryId, streamUrl = item.streamUrl, logoUrl = item.posterUrl)
        _state.update { it.copy(selectedChannel = channel, showVodPreview = null) }
        item.stalkerCmd?.let { playStalkerVod(channel, it) }
    }

    /**
     * Runs [play] at once, or after the parental PIN when [ParentalContentLock] locks the title (adult, or its
     * category locked); the right PIN opens the category for this session.
     */
    private fun withContentUnlocked(isAdult: Boolean, category: String?, play: () -> Unit) {
        val s = _state.value
        val playlistId = s.selectedPlaylist?.id
        val key = "$playlistId|$category"
        val lockedNames = s.lockedGroups.filter { it.playlistId == playlistId }.map { it.groupName }.toSet()
        if (!ParentalContentLock.isContentLocked(isAdult, category, lockedNames, s.parentalBlockEnabled, s.hasParentalPin, key in unlockedGroups)) return play()
        pendingLockedChannel = null
        pendingPinAction = { unlockedGroups += key; play() }
        _state.update { it.copy(showPinDialog = true, parentalPinError = false) }
    }

    fun onPlayerProgressUpdate(positionMs: Long, durationMs: Long) {
        val content = activeWatchContent ?: return
        val playlist = _state.value.selectedPlaylist ?: return
        if (durationMs <= 0) return
        viewModelScope.launch {
            store.upsertWatchProgress(
                WatchProgressEntity(playlist.id, content.contentId, content.contentType, content.title, positionMs, durationMs, System.currentTimeMillis()),
            )
            store.recordWatchHistory(
                WatchHistoryEntity(
                    "${playlist.id}|${content.contentId}", store.getActiveProfileId(), playlist.id, contentId = content.contentId,
                    contentType = if (content.contentType == WatchContentType.EPISODE) WatchHistoryContentType.SERIES
                    else WatchHistoryContentType.VOD,
                    title = content.title, watchedAtMs = System.currentTimeMillis(),
                ),
            )
        }
    }

    fun saveRecordingProgress(positionMs: Long, durationMs: Long) {
        val id = playingRecordingId ?: return
        if (durationMs <= 0) return
        viewModelScope.launch { store.updateRecordingProgress(id, positionMs) }
    }

    /** Progress callbacks for the player: one for live/VOD playback, one for recordings. */
    fun playerProgressCallback(): (Long, Long) -> Unit = PlayerProgressCallback(this)
    fun recordingProgressCallback(): (Long, Long) -> Unit = RecordingProgressCallback(this)

    internal fun shouldRememberChannelAudio(state: ObnofenUiState): Boolean =
        state.selectedChannel != null && state.contentTab == ContentTab.LIVE && activeWatchContent == null && playingRecordingId == null

    fun setAudioPreference(langCode: String) {
        val s = _state.value
        val playlist = s.selectedPlaylist ?: return
        _state.update { it.copy(audioPreference = langCode) }
        viewModelScope.launch { saveAudioPreference(s, playlist.id, langCode) }
    }

    /** Saves the frame the player shows into the frame gallery; returns the file, or null. */
    suspend fun captureFrame(playerView: PlayerView): File? {
        val bitmap = capturePlayerFrame(playerView) ?: return null
        return withContext(Dispatchers.IO) {
            val dir = File(application.cacheDir, "frames").apply { mkdirs() }
            File(dir, "frame_${System.currentTimeMillis()}.png").also { file ->
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    fun startSleepTimer(minutes: Int) {
        val endMs = System.currentTimeMillis() + minutes * 60_000L
        sleepTimerJob?.cancel()
        _state.update { it.copy(sleepTimerEndMs = endMs, lastSleepTimerMinutes = minutes, sleepTimerChannelId = it.selectedChannel?.id) }
        sleepTimerJob = viewModelScope.launch {
            store.setLastSleepTimerMinutes(minutes)
            while (true) {
                val remaining = ((endMs - System.currentTimeMillis()) / 1000).toInt()
                if (remaining <= 0) break
                _state.update { it.copy(sleepTimerRemainingSec = remaining) }
                delay(1000)
            }
            _state.update { it.copy(selectedChannel = null, sleepTimerEndMs = null, sleepTimerRemainingSec = null, sleepTimerChannelId = null) }
        }
    }

    fun cancelSleepTimer() {
        sleepTimerJob?.cancel()
        _state.update { it.copy(sleepTimerEndMs = null, sleepTimerRemainingSec = null, sleepTimerChannelId = null) }
    }

    // endregion

    // region Search and export

    fun unifiedSearchResults(query: String, scope: UnifiedSearchScope): List<UnifiedSearchResult> {
        if (query.isBlank()) return emptyList()
        val s = _state.value
        val channels = visibleChannelGroups().flatMap { it.channels }
            .map { UnifiedSearchChannelSource(it.id, it.name, it.group, it.epgId) }
        val results = UnifiedSearchEngine.search(
            UnifiedSearchInput(
                query = query,
                scope = scope,
                channels = channels,
                epgPrograms = s.epgPrograms.map { it.toSharedModel() },
                channelByEpgId = channels.associateBy { it.epgId ?: it.id },
                favoriteChannelIds = s.favorites.map { it.channelId }.toSet(),
                vodItems = s.vodItems.map { UnifiedSearchVodSource(it.id, it.name, it.plot) },
                seriesItems = s.seriesItems.map { UnifiedSearchSeriesSource(it.id, it.name, it.plot) },
                recordings = s.recordingLibrary.map { UnifiedSearchRecordingSource(it.id, it.title, it.channelName) },
                favoritesFirst = s.parity.searchFavoritesFirst,
                nowMs = System.currentTimeMillis(),
            ),
        )
        viewModelScope.launch { store.addUnifiedSearchHistory(query.trim()) }
        return results
    }

    suspend fun unifiedSearchHistory(): List<String> = store.getUnifiedSearchHistory()

    fun exportM3uSnapshot(playlistId: String): String {
        val s = _state.value
        // The list as it shows: the user's channel rules applied.
        val groups = if (s.selectedPlaylist?.id == playlistId) visibleChannelGroups() else runBlocking(Dispatchers.IO) {
            s.playlists.firstOrNull { it.id == playlistId }?.let { ChannelRules.load(store, it.id).apply(loadChannelGroupsOrEmpty(it), it) }.orEmpty()
        }
        return M3uSnapshotExporter.export(groups)
    }

    fun m3uSnapshotDefaultFilename(playlistId: String): String {
        val name = _state.value.playlists.firstOrNull { it.id == playlistId }?.name?.replace(Regex("[^A-Za-z0-9._-]+"), "_")
        return if (name.isNullOrBlank()) "obnofen-playlist.m3u" else "$name.m3u"
    }

    // endregion

    // region Profiles

    private fun observeProfile(profileId: String) {
        profileJob?.cancel()
        profileJob = viewModelScope.launch {
            launch { store.observeWatchHistory(profileId).collect { h -> _state.update { it.copy(watchHistory = h) } } }
            launch { store.observePlaybackBookmarks(profileId).collect { b -> _state.update { it.copy(playbackBookmarks = b) } } }
            store.observeFavorites(profileId).collect { f ->
                _state.update { it.copy(favorites = f.sortedWith(FavoriteAddedAtDescendingComparator())) }
                publishAutomotiveCatalog()
            }
        }
    }

    /** Switches profile; a profile with a PIN asks for it first. */
    fun selectProfileFromPicker(profileId: String) {
        val profile = _state.value.profiles.firstOrNull { it.id == profileId } ?: return
        if (profile.pinHash != null) {
            pendingProfileId = profileId
            _state.update { it.copy(showProfilePinDialog = true, profilePinError = false) }
            return
        }
        switchProfile(profileId)
    }

    fun submitProfilePin(pin: String) {
        val profileId = pendingProfileId ?: return
        viewModelScope.launch {
            if (store.verifyProfilePin(profileId, pin)) {
                pendingProfileId = null
                _state.update { it.copy(showProfilePinDialog = false, profilePinError = false) }
                switchProfile(profileId)
            } else {
                _state.update { it.copy(profilePinError = true) }
            }
        }
    }

    private fun switchProfile(profileId: String) {
        _state.update { it.copy(activeProfileId = profileId, showProfilePicker = false) }
        viewModelScope.launch { store.setActiveProfile(profileId) }
        observeProfile(profileId)
    }

    fun dismissProfilePicker() = _state.update { it.copy(showProfilePicker = false) }

    suspend fun previewProfileImport(
        profileId: String?,
        json: String,
        mode: ProfileImportMode,
        sections: ProfileImportSections,
    ): Result<ProfileImportPreview> = runCatching {
        ProfileDataImporter.preview(store, profileId ?: store.getActiveProfileId(), json, mode, sections)
    }

    /** Writes the active profile's export to the app cache for the wizard; null when it fails. */
    fun exportToWizardCache(sections: ProfileExportSections): File? = runCatching {
        runBlocking(Dispatchers.IO) {
            val json = ProfileDataExporter.export(store, store.getActiveProfileId(), sections)
            File(application.cacheDir, "profile_wizard_export.json").apply { writeText(json) }
        }
    }.getOrNull()?.also { file -> _state.update { it.copy(profileWizardExportPath = file.path) } }

    /** Imports a profile export into the active profile; returns the error text, or null on success. */
    fun importFromWizardPath(path: String, mode: ProfileImportMode, sections: ProfileImportSections): String? = runCatching {
        runBlocking(Dispatchers.IO) {
            ProfileDataImporter.importProfileData(store, store.getActiveProfileId(), File(path).readText(), mode, sections)
        }
        pushPrefsDebounced()
    }.exceptionOrNull()?.let { userFacingErrorMessage(it, R.string.settings_profile_import_invalid) }

    // endregion

    // region Playlist diff

    fun openPlaylistDiff() = _state.update { it.copy(showPlaylistDiff = true) }

    fun closePlaylistDiff() = _state.update { it.copy(showPlaylistDiff = false, playlistDiff = null) }

    fun setPlaylistDiffIdA(id: String) = _state.update { it.copy(playlistDiffIdA = id) }
    fun setPlaylistDiffIdB(id: String) = _state.update { it.copy(playlistDiffIdB = id) }

    fun selectPlaylistDiffA(id: String) {
        setPlaylistDiffIdA(id)
        refreshPlaylistDiff()
    }

    fun selectPlaylistDiffB(id: String) {
        setPlaylistDiffIdB(id)
        refreshPlaylistDiff()
    }

    private suspend fun diffPort() = store.getPlaylists().let { playlists -> AndroidPlaylistDiffSyncPort(store) { playlists } }
    private val diffLoader by lazy { AndroidPlaylistDiffChannelLoader(playlistRepository) }

    private fun refreshPlaylistDiff() {
        val s = _state.value
        val idA = s.playlistDiffIdA
        val idB = s.playlistDiffIdB
        if (idA == null || idB == null || idA == idB) {
            _state.update { it.copy(playlistDiff = null, playlistDiffAutoSyncDays = null) }
            return
        }
        _state.update { it.copy(playlistDiffLoading = true) }
        viewModelScope.launch {
            val diff = runCatching { PlaylistDiffSyncEngine.comparePlaylists(diffPort(), diffLoader, idA, idB) }
                .onFailure { e -> _state.update { it.copy(playlistDiffLoading = false, error = userFacingErrorMessage(e, R.string.error_generic)) } }
                .getOrNull() ?: return@launch
            val pair = store.getPlaylistDiffSyncPair(idA, idB)
            _state.update {
                it.copy(
                    playlistDiffLoading = false,
                    playlistDiff = PlaylistDiff(diff.added.map { c -> c.toAppChannel() }, diff.removed.map { c -> c.toAppChannel() }, diff.unchanged),
                    playlistDiffAutoSyncDays = pair?.intervalDays,
                )
            }
        }
    }

    /** Adds the channels only A has to B. */
    fun addDiffAddedChannelsToTarget(onDone: (Int) -> Unit) = addDiffChannels(onDone) { _, idB, diff ->
        val port = diffPort()
        PlaylistDiffSyncEngine.addChannelsToPlaylist(port, diffLoader, port.getPlaylists(), idB, diff.removed.map { it.toSharedChannel() })
    }

    /** Adds the channels only B has to A. */
    fun addDiffMissingChannelsToA(onDone: (Int) -> Unit) = addDiffChannels(onDone) { idA, _, diff ->
        val port = diffPort()
        PlaylistDiffSyncEngine.addChannelsToPlaylist(port, diffLoader, port.getPlaylists(), idA, diff.added.map { it.toSharedChannel() })
    }

    fun addDiffChannelsBothWays(onDone: (Int, Int) -> Unit) {
        val idA = _state.value.playlistDiffIdA ?: return
        val idB = _state.value.playlistDiffIdB ?: return
        viewModelScope.launch {
            runReporting {
                val (toA, toB) = PlaylistDiffSyncEngine.syncBothWays(diffPort(), diffLoader, idA, idB)
                refreshPlaylistDiff()
                onDone(toA, toB)
            }
        }
    }

    private fun addDiffChannels(onDone: (Int) -> Unit, add: suspend (String, String, PlaylistDiff) -> Int) {
        val s = _state.value
        val idA = s.playlistDiffIdA ?: return
        val idB = s.playlistDiffIdB ?: return
        val diff = s.playlistDiff ?: return
        viewModelScope.launch {
            runReporting {
                val added = add(idA, idB, diff)
                refreshPlaylistDiff()
                onDone(added)
            }
        }
    }

    fun setPlaylistDiffAutoSync(days: Int) {
        val idA = _state.value.playlistDiffIdA ?: return
        val idB = _state.value.playlistDiffIdB ?: return
        _state.update { it.copy(playlistDiffAutoSyncDays = days) }
        viewModelScope.launch {
            store.upsertPlaylistDiffSyncPair(PlaylistDiffSyncPair(idA, idB, days))
            WorkScheduler.schedulePlaylistDiffSync(application)
        }
    }

    fun clearPlaylistDiffAutoSync() {
        val idA = _state.value.playlistDiffIdA ?: return
        val idB = _state.value.playlistDiffIdB ?: return
        _state.update { it.copy(playlistDiffAutoSyncDays = null) }
        viewModelScope.launch {
            store.removePlaylistDiffSyncPair(idA, idB)
            if (store.getPlaylistDiffSyncPairs().isEmpty()) WorkScheduler.cancelPlaylistDiffSync(application)
        }
    }

    // endregion

    // region Playback: what is playing, failover, timeshift, record now, watch progress

    /** The catch-up programme playing now, or null for live, VOD and recordings. */
    private var playingCatchupProgram: EpgProgram? = null
    private var playingTimeshift = false
    private val streamRecorder by lazy { StreamRecorder(application) }
    val recordingState get() = streamRecorder.state

    /** Live when neither a title, a recording, a catch-up programme nor a timeshift plays. */
    fun isPlayingLive(): Boolean =
        activeWatchContent == null && playingRecordingId == null && playingCatchupProgram == null && !playingTimeshift

    fun isPlayingRecording(): Boolean = playingRecordingId != null
    fun isPlayingTimeshift(): Boolean = playingTimeshift
    fun playingCatchupProgram(): EpgProgram? = playingCatchupProgram

    /** The position a bookmark plays its title from, taken once by the player. */
    internal var bookmarkStartMs: Long? = null

    /** The stored position of the title playing now (or of the bookmark it plays from), to resume from. */
    suspend fun resumePositionMs(): Long? {
        bookmarkStartMs?.let { bookmarkStartMs = null; return it }
        val content = activeWatchContent ?: return null
        val playlist = _state.value.selectedPlaylist ?: return null
        return store.getWatchProgress(playlist.id, content.contentId)?.positionMs
    }

    fun setStreamFailoverEnabled(enabled: Boolean) {
        _state.update { it.copy(streamFailoverEnabled = enabled) }
        viewModelScope.launch { store.setStreamFailoverEnabled(enabled) }
    }

    /** Plays [channel] from [offsetSeconds] before now through the playlist's timeshift URL. */
    fun requestTimeshift(channel: Channel, offsetSeconds: Int) {
        val playlist = _state.value.selectedPlaylist ?: return
        val nowMs = System.currentTimeMillis()
        viewModelScope.launch {
            runReporting {
                val url = when (playlist.type) {
                    PlaylistType.XTREAM -> XtreamClient().buildLiveTimeshiftUrl(
                        playlist.server, playlist.username, playlist.password, channel.xtreamStreamId ?: channel.id, nowMs, offsetSeconds, nowMs,
                    )
                    PlaylistType.STALKER -> playlistRepository.resolveStalkerTimeshift(playlist, channel.id.removePrefix("stalker-"), nowMs, offsetSeconds, nowMs)
                    else -> M3uParser.buildTimeshiftUrl(channel, offsetSeconds, nowMs, nowMs)
                } ?: return@runReporting
                playingTimeshift = true
                _state.update { it.copy(selectedChannel = channel.copy(streamUrl = url)) }
            }
        }
    }

    /** Back to the live stream of the channel a timeshift or catch-up was taken from. */
    fun returnToLive(channel: Channel) {
        val live = allChannels().firstOrNull { it.id == channel.id } ?: return
        selectChannel(live)
    }

    fun startRecordingNow(channel: Channel) {
        streamRecorder.start(viewModelScope, channel, _state.value.parity.recordingFolderUri.ifBlank { null })
    }

    fun stopRecordingNow() = streamRecorder.stop()

    /** The titles stopped part-way, newest first, with their posters. */
    fun continueWatchingItems(state: ObnofenUiState = _state.value): List<ContinueWatchingItem> {
        val posters = state.vodItems.associate { it.id to it.posterUrl }
        return state.watchProgress
            .filter { it.positionMs > 0 && it.positionMs < it.durationMs }
            .sortedWith(ContinueWatchingUpdatedAtDescendingComparator())
            .map { ContinueWatchingItem(it, posters[it.contentId]) }
    }

    /** Plays a continue-watching title again; the player resumes at its stored position. An episode is found among the series' seasons. */
    fun playContinueWatching(item: WatchProgressEntity) {
        val s = _state.value
        if (item.contentType != WatchContentType.EPISODE) {
            s.vodItems.firstOrNull { it.id == item.contentId }?.let(::playVod)
            return
        }
        val playlist = s.selectedPlaylist ?: return
        viewModelScope.launch {
            runReporting {
                for (series in s.seriesItems.ifEmpty { seriesRepository.loadSeries(playlist).items }) {
                    val seasons = seriesRepository.loadSeriesInfo(playlist, series.id)
                    val episode = seasons.flatMap { it.episodes }.firstOrNull { it.id == item.contentId } ?: continue
                    // The series' seasons, as its screen holds them, give the player the next episode.
                    _state.update { it.copy(selectedSeries = series, seriesSeasons = seasons) }
                    return@runReporting playEpisode(episode, series)
                }
            }
        }
    }

    /** The selected playlist's watch progress, kept in the state. */
    private val watchProgressJob = viewModelScope.launch {
        var observed: Job? = null
        var observedId: String? = null
        _state.collect { s ->
            val id = s.selectedPlaylist?.id
            if (id != observedId) {
                observedId = id
                observed?.cancel()
                observed = id?.let { launch { store.observeWatchProgress(it).collect { p -> _state.update { st -> st.copy(watchProgress = p) } } } }
            }
        }
    }

    // endregion

    /** Pushes the synced preferences to the panel once changes have settled, when sync is on. */
    internal fun pushPrefsDebounced() {
        if (!_state.value.prefsSyncEnabled) return
        prefsPushJob?.cancel()
        prefsPushJob = viewModelScope.launch {
            delay(PREFS_PUSH_DEBOUNCE_MS)
            withContext(Dispatchers.IO) { runCatching { panelRepository.pushPrefs(UserPrefsSync.collectLocal(store)) } }
        }
    }

    // region Viewing screens: series, movie details, catch-up picker, multiview, frames

    internal var tmdbClient = AndroidTmdbClient(HttpClientFactory.client)
    internal val vodDownloadManager by lazy { VodDownloadManager(application) }

    /** Opens [item]: its seasons and episodes load from the playlist's server. */
    fun selectSeries(item: SeriesItem) {
        val playlist = _state.value.selectedPlaylist ?: return
        _state.update { it.copy(selectedSeries = item, seriesSeasons = emptyList()) }
        viewModelScope.launch {
            runReporting {
                val seasons = seriesRepository.loadSeriesInfo(playlist, item.id)
                _state.update { if (it.selectedSeries?.id == item.id) it.copy(seriesSeasons = seasons) else it }
            }
        }
    }

    /** Plays an episode as a movie plays; its position is kept as episode watch progress. */
    fun playEpisode(episode: SeriesEpisode, series: SeriesItem? = _state.value.selectedSeries) {
        withContentUnlocked(series?.isAdult == true, _state.value.seriesCategories.firstOrNull { it.id == series?.categoryId }?.name) {
            playingRecordingId = null
            playingCatchupProgram = null
            playingTimeshift = false
            activeWatchContent = ActiveWatchContent(episode.id, WatchContentType.EPISODE, episode.title)
            val channel = Channel(id = episode.id, name = episode.title, group = series?.categoryId.orEmpty(), streamUrl = episode.streamUrl, logoUrl = series?.coverUrl)
            _state.update { it.copy(selectedChannel = channel) }
        }
    }

    // endregion

    // region EPG keyword alerts, EPG mapping report and catch-up download

    init {
        viewModelScope.launch { store.observeEpgKeywordAlerts().collect { a -> _state.update { it.copy(epgKeywordAlerts = a) } } }
    }

    fun addEpgKeywordAlert(keyword: String) {
        val trimmed = keyword.trim().takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch {
            store.upsertEpgKeywordAlert(EpgKeywordAlertEntity(UUID.randomUUID().toString(), trimmed, createdAtMs = System.currentTimeMillis()))
            WorkScheduler.scheduleEpgKeywordScan(application)
        }
    }

    fun removeEpgKeywordAlert(id: String) {
        viewModelScope.launch { store.deleteEpgKeywordAlert(id) }
    }

    /** The selected playlist's channels without programmes, each with its best EPG id suggestion. */
    fun epgUnmappedReport(): List<EpgUnmappedChannelEntry> = buildEpgUnmappedReport(
        allChannels().map { it.toSharedModel() }, _state.value.epgPrograms.map { it.toSharedModel() }, _state.value.epgDisplayNameKeysByXmlId,
    )

    /** The unambiguous EPG id suggestions for channels without programmes. */
    fun epgAutoMapProposals(): List<EpgAutoMapProposal> = proposeEpgAutoMappings(
        allChannels().map { it.toSharedModel() }, _state.value.epgPrograms.map { it.toSharedModel() }, _state.value.epgDisplayNameKeysByXmlId,
    )

    /** Maps each channel with an unambiguous suggestion to its suggested EPG id, as channel overrides. */
    fun applyEpgAutoMappings() {
        val playlistId = _state.value.selectedPlaylist?.id ?: return
        val proposals = epgAutoMapProposals().associateBy { it.channelId }
        viewModelScope.launch {
            val overrides = store.getChannelOverridesForPlaylist(playlistId)
            val kept = overrides.filterNot { it.channelId in proposals }
            val mapped = proposals.values.map { p ->
                (overrides.firstOrNull { it.channelId == p.channelId } ?: ChannelOverrideEntity(playlistId = playlistId, channelId = p.channelId))
                    .copy(epgId = p.suggestedEpgId)
            }
            store.setChannelOverridesForPlaylist(playlistId, kept + mapped)
            _state.update { it.copy(channelOverrides = kept + mapped) }
            reloadEpg()
        }
    }

    internal val catchupDownloads by lazy { CatchupDownloadManager(application) }

    /** Downloads the catch-up stream [channel] plays ([program] names the file). */
    fun downloadCatchup(channel: Channel, program: EpgProgram?) {
        val title = program?.title ?: channel.name
        catchupDownloads.start(viewModelScope, "${channel.id}:${program?.startMs}", title, channel.streamUrl, _state.value.parity.downloadFolderUri)
    }

    // endregion


    // region Device settings and onboarding

    /** Loads the per-device settings LocalStore holds; a first start with no playlist opens the onboarding. */
    private suspend fun loadDeviceSettings() {
        val firstStart = withContext(Dispatchers.IO) { !store.isOnboardingCompleted() && store.getPlaylists().isEmpty() }
        _state.update { it.copy(showOnboarding = firstStart) }
        // Read in one go off the main thread, so the state changes once.
        val loaded = withContext(Dispatchers.IO) { ObnofenUiState(
            playerGesturesEnabled = store.isPlayerGesturesEnabled(),
            volumeZoneGesturesEnabled = store.isVolumeZoneGesturesEnabled(),
            playerZoomEnabled = store.isPlayerZoomEnabled(),
            showHdrBadge = store.isShowHdrBadgeEnabled(),
            showPlayerStats = store.isShowPlayerStatsEnabled(),
            streamQualityOsdEnabled = store.isStreamQualityOsdEnabled(),
            osdAutoHideSeconds = store.getOsdAutoHideSeconds(),
            playbackSpeed = store.getPlaybackSpeed(),
            rememberChannelSubtitleEnabled = store.isRememberChannelSubtitleEnabled(),
            streamErrorAutoSkipEnabled = store.isStreamErrorAutoSkipEnabled(),
            streamErrorAutoSkipSeconds = store.getStreamErrorAutoSkipSeconds(),
            streamErrorAutoSkipSkipLocked = store.isStreamErrorAutoSkipSkipLockedEnabled(),
            bingeModeEnabled = store.isBingeModeEnabled(),
            lastSleepTimerMinutes = store.getLastSleepTimerMinutes(),
            favoritesQuickBarEnabled = store.isFavoritesQuickBarEnabled(),
            recentChannelsRailEnabled = store.isRecentChannelsRailEnabled(),
            selectedGroupFilter = store.getChannelGroupFilter(),
            epgMiniBarEnabled = store.isEpgMiniBarEnabled(),
            epgMiniBarZapScope = store.getEpgMiniBarZapScope(),
            epgMiniBarSkipLocked = store.isEpgMiniBarSkipLockedEnabled(),
            epgCacheTtlMinutes = store.getEpgCacheTtlMinutes(),
            bootResumeLastChannelEnabled = store.isBootResumeLastChannelEnabled(),
            dvrConflictAutoResolveEnabled = store.isDvrConflictAutoResolveEnabled(),
            dvrAutoCleanupEnabled = store.isDvrAutoCleanupEnabled(),
            dvrAutoCleanupMaxGb = store.getDvrAutoCleanupMaxGb(),
            profileAutoBackupEnabled = store.isProfileAutoBackupEnabled(),
            playlistSyncNotifyEnabled = store.isPlaylistSyncNotifyEnabled(),
            seriesAutoRefresh = store.getSetting(ObnofenApp.KEY_SERIES_AUTO_REFRESH) != "false",
            epgReminderTemplateCustomPresets = store.getCustomEpgTemplatePresets(),
        ) }
        _state.update {
            it.copy(
                playerGesturesEnabled = loaded.playerGesturesEnabled,
                volumeZoneGesturesEnabled = loaded.volumeZoneGesturesEnabled,
                playerZoomEnabled = loaded.playerZoomEnabled,
                showHdrBadge = loaded.showHdrBadge,
                showPlayerStats = loaded.showPlayerStats,
                streamQualityOsdEnabled = loaded.streamQualityOsdEnabled,
                osdAutoHideSeconds = loaded.osdAutoHideSeconds,
                playbackSpeed = loaded.playbackSpeed,
                rememberChannelSubtitleEnabled = loaded.rememberChannelSubtitleEnabled,
                streamErrorAutoSkipEnabled = loaded.streamErrorAutoSkipEnabled,
                streamErrorAutoSkipSeconds = loaded.streamErrorAutoSkipSeconds,
                streamErrorAutoSkipSkipLocked = loaded.streamErrorAutoSkipSkipLocked,
                bingeModeEnabled = loaded.bingeModeEnabled,
                lastSleepTimerMinutes = loaded.lastSleepTimerMinutes,
                favoritesQuickBarEnabled = loaded.favoritesQuickBarEnabled,
                recentChannelsRailEnabled = loaded.recentChannelsRailEnabled,
                selectedGroupFilter = loaded.selectedGroupFilter,
                epgMiniBarEnabled = loaded.epgMiniBarEnabled,
                epgMiniBarZapScope = loaded.epgMiniBarZapScope,
                epgMiniBarSkipLocked = loaded.epgMiniBarSkipLocked,
                epgCacheTtlMinutes = loaded.epgCacheTtlMinutes,
                bootResumeLastChannelEnabled = loaded.bootResumeLastChannelEnabled,
                dvrConflictAutoResolveEnabled = loaded.dvrConflictAutoResolveEnabled,
                dvrAutoCleanupEnabled = loaded.dvrAutoCleanupEnabled,
                dvrAutoCleanupMaxGb = loaded.dvrAutoCleanupMaxGb,
                profileAutoBackupEnabled = loaded.profileAutoBackupEnabled,
                playlistSyncNotifyEnabled = loaded.playlistSyncNotifyEnabled,
                seriesAutoRefresh = loaded.seriesAutoRefresh,
                epgReminderTemplateCustomPresets = loaded.epgReminderTemplateCustomPresets,
                onboardingLoaded = true,
            )
        }
    }

    /** Puts [change] into the state at once and stores it with [save]. */
    private fun changeDeviceSetting(change: (ObnofenUiState) -> ObnofenUiState, save: suspend () -> Unit) {
        _state.update(change)
        viewModelScope.launch { save() }
    }

    fun setPlayerGesturesEnabled(on: Boolean) = changeDeviceSetting({ it.copy(playerGesturesEnabled = on) }) { store.setPlayerGesturesEnabled(on) }
    fun setVolumeZoneGesturesEnabled(on: Boolean) = changeDeviceSetting({ it.copy(volumeZoneGesturesEnabled = on) }) { store.setVolumeZoneGesturesEnabled(on) }
    fun setPlayerZoomEnabled(on: Boolean) = changeDeviceSetting({ it.copy(playerZoomEnabled = on) }) { store.setPlayerZoomEnabled(on) }
    fun setShowHdrBadge(on: Boolean) = changeDeviceSetting({ it.copy(showHdrBadge = on) }) { store.setShowHdrBadgeEnabled(on) }
    fun setShowPlayerStats(on: Boolean) = changeDeviceSetting({ it.copy(showPlayerStats = on) }) { store.setShowPlayerStatsEnabled(on) }
    fun setStreamQualityOsdEnabled(on: Boolean) = changeDeviceSetting({ it.copy(streamQualityOsdEnabled = on) }) { store.setStreamQualityOsdEnabled(on) }
    fun setOsdAutoHideSeconds(seconds: Int) = changeDeviceSetting({ it.copy(osdAutoHideSeconds = seconds) }) { store.setOsdAutoHideSeconds(seconds) }
    fun setPlaybackSpeed(speed: Float) = changeDeviceSetting({ it.copy(playbackSpeed = LocalStore.snapPlaybackSpeed(speed)) }) { store.setPlaybackSpeed(speed) }
    fun setRememberChannelAudioEnabled(on: Boolean) = changeDeviceSetting({ it.copy(rememberChannelAudioEnabled = on) }) { store.setRememberChannelAudioEnabled(on) }
    fun setRememberChannelSubtitleEnabled(on: Boolean) = changeDeviceSetting({ it.copy(rememberChannelSubtitleEnabled = on) }) { store.setRememberChannelSubtitleEnabled(on) }
    fun setStreamErrorAutoSkipEnabled(on: Boolean) = changeDeviceSetting({ it.copy(streamErrorAutoSkipEnabled = on) }) { store.setStreamErrorAutoSkipEnabled(on) }
    fun setStreamErrorAutoSkipSeconds(seconds: Int) = changeDeviceSetting({ it.copy(streamErrorAutoSkipSeconds = seconds) }) { store.setStreamErrorAutoSkipSeconds(seconds) }
    fun setStreamErrorAutoSkipSkipLocked(on: Boolean) = changeDeviceSetting({ it.copy(streamErrorAutoSkipSkipLocked = on) }) { store.setStreamErrorAutoSkipSkipLockedEnabled(on) }
    fun setBingeModeEnabled(on: Boolean) = changeDeviceSetting({ it.copy(bingeModeEnabled = on) }) { store.setBingeModeEnabled(on) }
    fun setFavoritesQuickBarEnabled(on: Boolean) = changeDeviceSetting({ it.copy(favoritesQuickBarEnabled = on) }) { store.setFavoritesQuickBarEnabled(on) }
    fun setRecentChannelsRailEnabled(on: Boolean) = changeDeviceSetting({ it.copy(recentChannelsRailEnabled = on) }) { store.setRecentChannelsRailEnabled(on) }
    fun setChannelGroupFilter(group: String?) = changeDeviceSetting({ it.copy(selectedGroupFilter = group) }) { store.setChannelGroupFilter(group) }
    fun setEpgMiniBarEnabled(on: Boolean) = changeDeviceSetting({ it.copy(epgMiniBarEnabled = on) }) { store.setEpgMiniBarEnabled(on) }
    fun setEpgMiniBarZapScope(scope: EpgMiniBarZapScope) = changeDeviceSetting({ it.copy(epgMiniBarZapScope = scope) }) { store.setEpgMiniBarZapScope(scope) }
    fun setEpgMiniBarSkipLocked(on: Boolean) = changeDeviceSetting({ it.copy(epgMiniBarSkipLocked = on) }) { store.setEpgMiniBarSkipLockedEnabled(on) }
    fun setEpgCacheTtlMinutes(minutes: Int) = changeDeviceSetting({ it.copy(epgCacheTtlMinutes = minutes) }) { store.setEpgCacheTtlMinutes(minutes) }
    fun setBootResumeLastChannelEnabled(on: Boolean) = changeDeviceSetting({ it.copy(bootResumeLastChannelEnabled = on) }) { store.setBootResumeLastChannelEnabled(on) }
    fun setDvrConflictAutoResolveEnabled(on: Boolean) = changeDeviceSetting({ it.copy(dvrConflictAutoResolveEnabled = on) }) { store.setDvrConflictAutoResolveEnabled(on) }
    fun setPlaylistSyncNotifyEnabled(on: Boolean) = changeDeviceSetting({ it.copy(playlistSyncNotifyEnabled = on) }) { store.setPlaylistSyncNotifyEnabled(on) }
    fun setEpgReminderTemplatesAutoApply(on: Boolean) = changeDeviceSetting({ it.copy(epgReminderTemplatesAutoApply = on) }) { store.setEpgReminderTemplatesAutoApplyEnabled(on) }

    /** The background jobs: switched on they are scheduled, switched off their work is cancelled. */
    fun setDvrAutoCleanupEnabled(on: Boolean) = changeDeviceSetting({ it.copy(dvrAutoCleanupEnabled = on) }) {
        store.setDvrAutoCleanupEnabled(on)
        if (on) WorkScheduler.scheduleDvrCleanup(application) else WorkScheduler.cancelDvrCleanup(application)
    }

    fun setProfileAutoBackupEnabled(on: Boolean) = changeDeviceSetting({ it.copy(profileAutoBackupEnabled = on) }) {
        store.setProfileAutoBackupEnabled(on)
        if (on) WorkScheduler.scheduleProfileAutoBackup(application) else WorkScheduler.cancelProfileAutoBackup(application)
    }

    fun setSeriesAutoRefresh(on: Boolean) = changeDeviceSetting({ it.copy(seriesAutoRefresh = on) }) {
        store.setSetting(ObnofenApp.KEY_SERIES_AUTO_REFRESH, on.toString())
        if (on) WorkScheduler.scheduleSeriesRefresh(application) else WorkScheduler.cancelSeriesRefresh(application)
    }

    /** The selected playlist's subtitle offset, kept per playlist. */
    fun setSubtitleOffsetMs(offsetMs: Int) {
        val playlist = _state.value.selectedPlaylist ?: return
        val snapped = LocalStore.snapSubtitleOffsetMs(offsetMs.coerceIn(LocalStore.SUBTITLE_OFFSET_MIN_MS, LocalStore.SUBTITLE_OFFSET_MAX_MS))
        changeDeviceSetting({ it.copy(subtitleOffsetMs = snapped) }) { store.setSubtitleOffsetMs(playlist.id, snapped) }
    }

    /** The audio offset is a playback setting: the audio sink reads it from [AudioOffsetState]. */
    fun setAudioOffsetMs(offsetMs: Int) {
        val parity = _state.value.parity.copy(audioOffsetMs = offsetMs)
        AudioOffsetState.offsetMs = offsetMs
        changeDeviceSetting({ it.copy(parity = parity) }) { store.setParitySettings(parity) }
    }

    /** The subtitle language picked in the player; kept for the channel when remembering is on. */
    fun setSubtitlePreference(langCode: String) {
        val s = _state.value
        val playlist = s.selectedPlaylist ?: return
        val channel = s.selectedChannel ?: return
        _state.update { it.copy(subtitlePreference = langCode) }
        if (!s.rememberChannelSubtitleEnabled || !shouldRememberChannelAudio(s)) return
        viewModelScope.launch {
            store.setChannelSubtitlePreference(playlist.id, channel.id, langCode)
            pushPrefsDebounced()
        }
    }

    /** The audio and subtitle languages stored for [channel], read before it tunes so the player gets them with it. */
    private fun loadChannelTrackPreferences(playlist: Playlist, channel: Channel) {
        val s = _state.value
        val (audio, subtitle) = runBlocking(Dispatchers.IO) {
            val playlistAudio = store.getSetting(audioPreferenceKey(playlist.id))
            val audio = if (store.isRememberChannelAudioEnabled()) store.getChannelAudioPreference(playlist.id, channel.id) ?: playlistAudio else playlistAudio
            val subtitle = if (store.isRememberChannelSubtitleEnabled()) store.getChannelSubtitlePreference(playlist.id, channel.id) else s.subtitlePreference
            audio to subtitle
        }
        _state.update { it.copy(audioPreference = audio, subtitlePreference = subtitle) }
    }

    /** Lists the provider's live categories of the selected Xtream playlist, with the ones hidden. */
    fun loadXtreamCategories() {
        val playlist = _state.value.selectedPlaylist?.takeIf { it.type == PlaylistType.XTREAM } ?: return
        _state.update { it.copy(xtreamCategoriesLoading = true) }
        viewModelScope.launch {
            runReporting {
                val categories = XtreamClient().fetchLiveCategories(playlist.server, playlist.username, playlist.password)
                _state.update { it.copy(xtreamCategories = categories, hiddenBouquets = store.getHiddenBouquetsForPlaylist(playlist.id)) }
            }
            _state.update { it.copy(xtreamCategoriesLoading = false) }
        }
    }

    /** Hides a provider category from the channel list, or shows it again; the list is loaded anew at once. */
    fun toggleBouquetHidden(category: XtreamLiveCategory) {
        val playlist = _state.value.selectedPlaylist ?: return
        val hidden = _state.value.hiddenBouquets.any { it.categoryId == category.id }
        viewModelScope.launch {
            runReporting {
                if (hidden) store.showBouquet(playlist.id, category.id) else store.hideBouquet(playlist.id, category.id, category.name)
                _state.update { it.copy(hiddenBouquets = store.getHiddenBouquetsForPlaylist(playlist.id)) }
                playlistRepository.loadChannelGroups(playlist, forceRefresh = true)
                selectPlaylist(playlist)
            }
        }
    }

    fun clearSelectedPlaylistCache() {
        val playlist = _state.value.selectedPlaylist ?: return
        viewModelScope.launch { store.clearCacheForPlaylist(playlist.id) }
        _state.update { it.copy(epgCacheAgeMs = null) }
    }

    fun clearAllCaches() {
        viewModelScope.launch { store.clearAllCache() }
        _state.update { it.copy(epgCacheAgeMs = null) }
    }

    /** Keeps a reminder template as a custom preset. */
    fun saveEpgReminderTemplatePreset(template: EpgReminderTemplate) {
        viewModelScope.launch {
            EpgReminderTemplatePresets.saveCustomPreset(store, template)
            _state.update { it.copy(epgReminderTemplateCustomPresets = store.getCustomEpgTemplatePresets()) }
        }
    }

    fun removeEpgReminderTemplatePreset(id: String) {
        viewModelScope.launch {
            EpgReminderTemplatePresets.removeCustomPreset(store, id)
            _state.update { it.copy(epgReminderTemplateCustomPresets = store.getCustomEpgTemplatePresets()) }
        }
    }

    /** The onboarding is shown once: any of its ways in (or "not now") marks it done. */
    fun completeOnboarding() {
        _state.update { it.copy(showOnboarding = false) }
        viewModelScope.launch { store.setOnboardingCompleted(true) }
    }

    // endregion

    companion object {
        val SLEEP_TIMER_PRESET_MINUTES: List<Int> = listOf(15, 30, 45, 60, 90, 120)
        val SLEEP_TIMER_PLAYER_PRESET_MINUTES: List<Int> = listOf(15, 30, 60, 90)
        const val KEY_PREFS_SYNC_ENABLED = "prefs_sync_enabled"
        private const val PREFS_PUSH_DEBOUNCE_MS = 2_000L
        private const val QR_SETUP_POLL_MS = 2_000L

        fun audioPreferenceKey(playlistId: String): String = "audio_preference_$playlistId"
    }

    // region Profiles, PINs, kids mode, QR setup, announcements, connection limit

    private var unreadAnnouncements: List<PanelAnnouncement> = emptyList()
    private var connectionLimitConfirmed: Channel? = null
    private var qrSetupJob: Job? = null
    private var pendingPinAction: (() -> Unit)? = null
    private var pinVerifiedAtMs = 0L
    private var dismissAnnouncementJob: Job? = null

    /** Runs [action] at once, or once the parental PIN is entered when [required] and a PIN is set. */
    private fun withParentalPin(required: Boolean, action: () -> Unit) {
        // A PIN entered within the session timeout is not asked for again.
        val inSession = System.currentTimeMillis() - pinVerifiedAtMs < _state.value.parity.pinSessionTimeoutSec * 1000L
        if (!required || !store.hasParentalPin() || inSession) return action()
        pendingLockedChannel = null
        pendingPinAction = action
        _state.update { it.copy(showPinDialog = true, parentalPinError = false) }
    }

    init {
        viewModelScope.launch {
            _state.update { it.copy(kidsModeEnabled = store.isKidsModeEnabled()) }
            store.getSetting(ObnofenApp.KEY_PANEL_URL)?.takeIf { it.isNotBlank() }?.let { fetchAnnouncements(it) }
        }
    }

    /** Creates a profile named [name]; a non-blank [pin] becomes its PIN. */
    fun createProfile(name: String, pin: String) {
        viewModelScope.launch {
            val profile = store.createProfile(name) ?: return@launch
            if (pin.isNotBlank()) store.setProfilePin(profile.id, pin)
        }
    }

    fun setProfilePin(profileId: String, pin: String) {
        viewModelScope.launch { store.setProfilePin(profileId, pin) }
    }

    fun clearProfilePin(profileId: String) {
        viewModelScope.launch { store.clearProfilePin(profileId) }
    }

    fun dismissProfilePinDialog() {
        pendingProfileId = null
        _state.update { it.copy(showProfilePinDialog = false, profilePinError = false) }
    }

    fun setKidsModeEnabled(enabled: Boolean) {
        _state.update { it.copy(kidsModeEnabled = enabled) }
        viewModelScope.launch { store.setKidsModeEnabled(enabled) }
    }

    fun setKidsGroupAllowed(groupName: String, allowed: Boolean) {
        val playlistId = _state.value.selectedPlaylist?.id ?: return
        viewModelScope.launch {
            if (allowed) store.allowKidsGroup(playlistId, groupName) else store.disallowKidsGroup(playlistId, groupName)
        }
    }

    /** Reads the panel's announcements and shows the ones not dismissed yet, one after the other. */
    fun fetchAnnouncements(panelUrl: String = ObnofenConfig.panelUrl) {
        viewModelScope.launch {
            val announcements = withContext(Dispatchers.IO) { runCatching { panelRepository.fetchAnnouncements(panelUrl) }.getOrNull() } ?: return@launch
            val dismissed = store.getDismissedAnnouncementIds()
            unreadAnnouncements = announcements.filter { it.active && it.id !in dismissed }
            showNextAnnouncement()
        }
    }

    private fun showNextAnnouncement() {
        val next = unreadAnnouncements.firstOrNull()
        _state.update { it.copy(pendingAnnouncement = next, showAnnouncementDialog = next != null) }
    }

    /** A dismissed announcement is not shown again. */
    fun dismissAnnouncement() {
        val announcement = _state.value.pendingAnnouncement ?: return
        unreadAnnouncements = unreadAnnouncements.filterNot { it.id == announcement.id }
        showNextAnnouncement()
        // Each dismissal rewrites the stored set, so it waits for the one before it.
        val previous = dismissAnnouncementJob
        dismissAnnouncementJob = viewModelScope.launch { previous?.join(); store.dismissAnnouncementId(announcement.id) }
    }

    /** Opens a setup session at the panel for this device and applies the playlist the panel hands back. */
    fun startQrSetup() {
        qrSetupJob?.cancel()
        _state.update { it.copy(pairingCode = null, setupQrUrl = null, pairingStatus = null, pairingError = null) }
        qrSetupJob = viewModelScope.launch {
            val panelUrl = store.getSetting(ObnofenApp.KEY_PANEL_URL)?.takeIf { it.isNotBlank() }
            if (panelUrl == null) {
                _state.update { it.copy(pairingError = application.getString(R.string.pairing_failed)) }
                return@launch
            }
            val setup = SetupRepository()
            val base = SetupUrlResolver.resolveBaseUrl(panelUrl)
            runCatching {
                val session = withContext(Dispatchers.IO) { setup.createSession(base) }
                val userId = withContext(Dispatchers.IO) { setup.resolveUserId(base, store.getSetting(ObnofenApp.KEY_PANEL_TOKEN).orEmpty()) }
                val url = SetupUrlResolver.buildSetupPageUrl(base, session.code, userId.orEmpty())
                _state.update { it.copy(pairingCode = session.code, setupQrUrl = url) }
                while (true) {
                    delay(QR_SETUP_POLL_MS)
                    val poll = withContext(Dispatchers.IO) { setup.poll(base, session.code) }
                    _state.update { it.copy(pairingStatus = poll.status) }
                    val dto = poll.playlist ?: continue
                    persistAppend(setup.dtoToPlaylist(dto))
                    _state.update { it.copy(showQrSetupDialog = false) }
                    break
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                _state.update { it.copy(pairingError = userFacingErrorMessage(e, R.string.error_generic)) }
            }
        }
    }

    fun closeQrSetupDialog() {
        qrSetupJob?.cancel()
        _state.update { it.copy(showQrSetupDialog = false) }
    }

    /** Reads the Xtream account's connections and sets the warning the banner shows. */
    internal suspend fun refreshXtreamConnectionLimit(playlist: Playlist) {
        if (playlist.type != PlaylistType.XTREAM) {
            _state.update { it.copy(xtreamConnectionWarning = null) }
            return
        }
        val info = withContext(Dispatchers.IO) {
            runCatching { XtreamClient().fetchUserInfo(playlist.server, playlist.username, playlist.password) }.getOrNull()
        } ?: return
        store.saveXtreamUserInfo(playlist.id, info)
        if (_state.value.selectedPlaylist?.id != playlist.id) return
        _state.update { it.copy(xtreamConnectionWarning = resolveConnectionLimitWarning(info)) }
    }

    /** True when the tune to [channel] waits for the user to confirm it past the connection limit. */
    private fun askBeforeTunePastConnectionLimit(channel: Channel): Boolean {
        if (connectionLimitConfirmed === channel) {
            connectionLimitConfirmed = null
            return false
        }
        val action = decideConnectionLimitGateAction(_state.value.xtreamConnectionWarning)
        if (action != XtreamConnectionLimitGateAction.BLOCK_CONFIRM) return false
        _state.update { it.copy(showConnectionLimitConfirm = true, pendingConnectionLimitChannel = channel) }
        return true
    }

    fun confirmConnectionLimitTune() {
        val channel = _state.value.pendingConnectionLimitChannel
        _state.update { it.copy(showConnectionLimitConfirm = false, pendingConnectionLimitChannel = null) }
        if (channel != null) {
            connectionLimitConfirmed = channel
            selectChannel(channel)
        }
    }

    fun cancelConnectionLimitTune() =
        _state.update { it.copy(showConnectionLimitConfirm = false, pendingConnectionLimitChannel = null) }

    fun closeLatencyCompareDialog() {
        _state.update { it.copy(showLatencyCompareDialog = false) }
        _latencyCompareResult.value = null
    }

    // endregion
}
