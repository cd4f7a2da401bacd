/*
 * Holds, as one immutable value, everything the app's screens show or switch. That includes loaded
 * playlists, channel groups, EPG, VOD and series data, stored per-profile entities, and the
 * playback, multiview, failover and DVR settings, along with the visibility flags of dialogs and
 * panels. Every property has a default, so the no-argument constructor gives a starting state with
 * lists, maps and sets empty, optional values null and every dialog hidden. A change is made by
 * building a new instance with copy and naming only the properties that change. Because it is a
 * data class, two instances holding equal values compare equal.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.ChannelPreferenceEntity
import com.obnofen.app.data.local.CustomChannelGroupEntity
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.local.DvrCleanupLogEntry
import com.obnofen.app.data.local.EpgFavoriteProgramEntity
import com.obnofen.app.data.local.EpgKeywordAlertEntity
import com.obnofen.app.data.local.EpgProgramNoteEntity
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.GroupPreferenceEntity
import com.obnofen.app.data.local.HiddenBouquetEntity
import com.obnofen.app.data.local.KidsAllowedGroupEntity
import com.obnofen.app.data.local.LocalProfileEntity
import com.obnofen.app.data.local.LockedGroupEntity
import com.obnofen.app.data.local.PlaybackBookmarkEntity
import com.obnofen.app.data.local.RecentChannelEntity
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.local.WatchHistoryEntity
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistDiff
import com.obnofen.app.data.model.SeriesCategory
import com.obnofen.app.data.model.SeriesItem
import com.obnofen.app.data.model.SeriesSeason
import com.obnofen.app.data.model.VodCategory
import com.obnofen.app.data.model.VodItem
import com.obnofen.app.data.model.XtreamLiveCategory
import com.obnofen.app.data.panel.PanelAnnouncement
import com.obnofen.app.data.settings.EpgMiniBarZapScope
import com.obnofen.app.playback.DvrCleanupPreview
import com.obnofen.app.playback.DvrStorageStats
import com.obnofen.app.ui.dvr.RecordingLibraryFilter
import com.obnofen.app.ui.dvr.RecordingLibrarySort
import com.obnofen.app.update.AppUpdateInfo
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverImportPreview
import com.obnofen.shared.failover.HealthGroupMemberSuggestion
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.protocol.XtreamConnectionLimitWarning
import com.obnofen.shared.search.UnifiedSearchScope
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.tmdb.TmdbEnrichment
import com.obnofen.shared.ui.MultiviewLayout
import com.obnofen.shared.ui.MultiviewPreset

/**
 * Nullable properties use null for "nothing chosen or pending": pendingUpdate, selectedChannel and
 * pendingRecordingConflict all start as null. For frameGallerySlideshowIndex, null means the
 * slideshow is closed. Numeric defaults carry their unit in the name: epgCacheTtlMinutes is 30,
 * streamErrorAutoSkipSeconds is 5, osdAutoHideSeconds is 3 and dvrAutoCleanupMaxGb is 10.
 * playbackSpeed starts at 1f and multiviewAudioFocusPaneIndex at pane 0. The copy function is
 * shallow, so an old and a new state share the same list, map and set objects unless new
 * collections are passed in.
 */
data class ObnofenUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val panelUrl: String = "",
    val panelToken: String = "",
    val playlists: List<Playlist> = emptyList(),
    val selectedPlaylist: Playlist? = null,
    val channelGroups: List<ChannelGroup> = emptyList(),
    val epgPrograms: List<EpgProgram> = emptyList(),
    val selectedChannel: Channel? = null,
    val multiViewEnabled: Boolean = false,
    val multiviewLayout: MultiviewLayout = MultiviewLayout.QUAD,
    /** Índex de la pane amb el focus d'àudio. */
    val multiviewAudioFocusPaneIndex: Int = 0,
    val secondaryChannel: Channel? = null,
    val multiviewPanePlaylistIds: List<String> = emptyList(),
    val multiviewPickPaneIndex: Int? = null,
    val multiviewPickPanePlaylistId: String? = null,
    val multiviewPickerReturnPlaylistId: String? = null,
    val multiviewPickerReturnMergedBrowse: Boolean = false,
    val showOnboarding: Boolean = false,
    /** Estat inicial de l'onboarding ja carregat. */
    val onboardingLoaded: Boolean = false,
    val showProfilePicker: Boolean = false,
    val showAddDialog: Boolean = false,
    val addDialogInitialTab: Int = 0,
    val showEditDialog: Boolean = false,
    val editingPlaylist: Playlist? = null,
    val showPanelDialog: Boolean = false,
    val showEpgGuide: Boolean = false,
    val unifiedSearchVisible: Boolean = false,
    val unifiedSearchScope: UnifiedSearchScope = UnifiedSearchScope.ALL,
    val selectedEpgPreview: EpgPreviewState? = null,
    val epgGuideOffsetHours: Int = 0,
    val epgGuideViewMode: EpgGuideViewMode = EpgGuideViewMode.Timeline,
    val showSettings: Boolean = false,
    val showPlaylistStudio: Boolean = false,
    val showPlaylistOrganizer: Boolean = false,
    val showFailoverManager: Boolean = false,
    val showFailoverImport: Boolean = false,
    val failoverImportJson: String = "",
    val failoverImportPreview: FailoverImportPreview? = null,
    val failoverImportError: String? = null,
    val failoverImportReplace: Boolean = true,
    val showCommandPalette: Boolean = false,
    val hasParentalPin: Boolean = false,
    val parentalBlockEnabled: Boolean = false,
    val showPinDialog: Boolean = false,
    val parentalPinError: Boolean = false,
    val showProfilePinDialog: Boolean = false,
    val profilePinError: Boolean = false,
    val autoSyncOnChange: Boolean = true,
    val prefsSyncEnabled: Boolean = true,
    val epgBackgroundRefresh: Boolean = true,
    val seriesAutoRefresh: Boolean = true,
    val playlistSyncNotifyEnabled: Boolean = true,
    val epgConflictDetectionEnabled: Boolean = true,
    val epgConflictsVisible: Boolean = false,
    val epgConflictsChannel: Channel? = null,
    val epgCompareMode: Boolean = false,
    val epgCompareChannelA: Channel? = null,
    val epgCompareChannelB: Channel? = null,
    val epgMappingChannel: Channel? = null,
    val epgDisplayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
    val epgUnmappedOnly: Boolean = false,
    val epgUnmappedReportVisible: Boolean = false,
    val logoCacheEnabled: Boolean = true,
    val epgCacheTtlMinutes: Int = 30,
    /** Edat de la memòria cau de l'EPG, en ms. */
    val epgCacheAgeMs: Long? = null,
    val appVersion: String = "",
    val profiles: List<LocalProfileEntity> = emptyList(),
    val activeProfileId: String = "default",
    val showProfileWizard: Boolean = false,
    val profileWizardExportPath: String? = null,
    val profileAutoBackupEnabled: Boolean = false,
    val favorites: List<FavoriteEntity> = emptyList(),
    val recentChannels: List<RecentChannelEntity> = emptyList(),
    val smartZapHints: List<SmartZapEntity> = emptyList(),
    val channelPrefs: List<ChannelPreferenceEntity> = emptyList(),
    val channelOverrides: List<ChannelOverrideEntity> = emptyList(),
    val groupPrefs: List<GroupPreferenceEntity> = emptyList(),
    val lockedGroups: List<LockedGroupEntity> = emptyList(),
    val kidsModeEnabled: Boolean = false,
    val kidsAllowedGroups: List<KidsAllowedGroupEntity> = emptyList(),
    val channelHealth: Map<String, StreamHealthStatus> = emptyMap(),
    val channelQualityBadges: Map<String, String> = emptyMap(),
    val probeProgress: String? = null,
    val playbackProbeMessage: String? = null,
    val probeSummary: String? = null,
    val hiddenBouquets: List<HiddenBouquetEntity> = emptyList(),
    val xtreamCategories: List<XtreamLiveCategory> = emptyList(),
    val xtreamCategoriesLoading: Boolean = false,
    val customGroups: List<CustomChannelGroupEntity> = emptyList(),
    val customM3uChannels: List<CustomM3uChannelEntity> = emptyList(),
    val showCreateGroupDialog: Boolean = false,
    val showAddM3uChannelDialog: Boolean = false,
    val showHiddenChannels: Boolean = false,
    val resumeLastChannel: Boolean = true,
    val bootResumeLastChannelEnabled: Boolean = true,
    val lowLatencyHlsEnabled: Boolean = true,
    val autoPipOnLeave: Boolean = true,
    val playerGesturesEnabled: Boolean = true,
    val playerZoomEnabled: Boolean = false,
    val volumeZoneGesturesEnabled: Boolean = true,
    val showHdrBadge: Boolean = true,
    val showPlayerStats: Boolean = false,
    val streamQualityOsdEnabled: Boolean = true,
    val autoNextEpisodeEnabled: Boolean = true,
    val bingeModeEnabled: Boolean = false,
    val favoritesQuickBarEnabled: Boolean = true,
    val recentChannelsRailEnabled: Boolean = true,
    val favoritesOnlyFilter: Boolean = false,
    val channelLockSelectionMode: Boolean = false,
    val selectedChannelIdsForLock: Set<String> = emptySet(),
    val selectedGroupFilter: String? = null,
    val streamErrorAutoSkipEnabled: Boolean = false,
    val streamErrorAutoSkipSkipLocked: Boolean = true,
    val streamErrorAutoSkipSeconds: Int = 5,
    val streamFailoverEnabled: Boolean = true,
    val failoverAlternatesCount: Int = 0,
    val failoverGroupsCount: Int = 0,
    val failoverNotice: String? = null,
    val failoverGroups: List<FailoverGroupDto> = emptyList(),
    val failoverAlternates: List<ChannelAlternateDto> = emptyList(),
    val pendingHealthAlternates: List<ChannelAlternateDto> = emptyList(),
    val pendingHealthGroupMembers: List<HealthGroupMemberSuggestion> = emptyList(),
    val pendingFailoverSyncConflict: HealthSync.FailoverSyncConflictReport? = null,
    val pendingRemoteHealthSync: HealthSync.HealthSyncDto? = null,
    val panelAlternateOffer: HealthSync.PanelAlternateOffer? = null,
    val playbackSpeed: Float = 1f,
    val osdAutoHideSeconds: Int = 3,
    val nextEpisodeCountdown: NextEpisodeCountdownState? = null,
    val bingeSeasonPrompt: BingeSeasonPromptState? = null,
    /** Fi del temporitzador de son (ms). */
    val sleepTimerEndMs: Long? = null,
    val sleepTimerRemainingSec: Int? = null,
    val sleepTimerChannelId: String? = null,
    val lastSleepTimerMinutes: Int? = null,
    val searchQuery: String = "",
    val epgSearchQuery: String = "",
    val selectedEpgGenreFilter: String? = null,
    val contentTab: ContentTab = ContentTab.LIVE,
    val radioChannels: List<Channel> = emptyList(),
    val vodCategories: List<VodCategory> = emptyList(),
    val vodCollections: List<VodCategory> = emptyList(),
    val vodCollectionPath: List<VodCategory> = emptyList(),
    val vodItems: List<VodItem> = emptyList(),
    val seriesCategories: List<SeriesCategory> = emptyList(),
    val seriesCollections: List<SeriesCategory> = emptyList(),
    val seriesCollectionPath: List<SeriesCategory> = emptyList(),
    val seriesItems: List<SeriesItem> = emptyList(),
    val selectedSeries: SeriesItem? = null,
    val seriesSeasons: List<SeriesSeason> = emptyList(),
    val watchProgress: List<WatchProgressEntity> = emptyList(),
    val playbackBookmarks: List<PlaybackBookmarkEntity> = emptyList(),
    val watchHistory: List<WatchHistoryEntity> = emptyList(),
    val showQrSetupDialog: Boolean = false,
    val pairingCode: String? = null,
    val setupQrUrl: String? = null,
    val pairingStatus: String? = null,
    val pairingError: String? = null,
    val subtitlePreference: String? = null,
    val subtitleOffsetMs: Int = 0,
    val audioPreference: String? = null,
    val rememberChannelAudioEnabled: Boolean = true,
    val rememberChannelSubtitleEnabled: Boolean = true,
    val epgReminders: List<EpgReminderEntity> = emptyList(),
    val epgFavoritePrograms: List<EpgFavoriteProgramEntity> = emptyList(),
    val epgNotes: List<EpgProgramNoteEntity> = emptyList(),
    val epgKeywordAlerts: List<EpgKeywordAlertEntity> = emptyList(),
    val epgReminderTemplates: List<EpgReminderTemplate> = emptyList(),
    val epgReminderTemplatesAutoApply: Boolean = true,
    val epgReminderTemplateCustomPresets: List<EpgReminderTemplatePreset> = emptyList(),
    val channelNumberInput: String = "",
    val checkUpdatesOnStartup: Boolean = true,
    val showUpdateDialog: Boolean = false,
    val pendingUpdate: AppUpdateInfo? = null,
    val showAnnouncementDialog: Boolean = false,
    val pendingAnnouncement: PanelAnnouncement? = null,
    val remoteNowPlaying: RemoteNowPlaying? = null,
    val showCatchupPicker: Boolean = false,
    val catchupPickerChannel: Channel? = null,
    val catchupPickerDayStartMs: Long = 0L,
    val showVodPreview: VodItem? = null,
    val selectedVodTmdb: TmdbEnrichment? = null,
    val isLoadingTmdb: Boolean = false,
    val tmdbMessage: String? = null,
    val quickSwitchVisible: Boolean = false,
    val pipChannelPickerVisible: Boolean = false,
    /** Canal A per a la comparativa de latència. */
    val latencyCompareChannelA: Channel? = null,
    val showLatencyCompareDialog: Boolean = false,
    /** IDs de les playlists fusionades en la navegació. */
    val mergedPlaylistIds: Set<String> = emptySet(),
    val mergedBrowseActive: Boolean = false,
    val showPlaylistDiff: Boolean = false,
    val playlistDiffIdA: String? = null,
    val playlistDiffIdB: String? = null,
    val playlistDiff: PlaylistDiff? = null,
    val playlistDiffLoading: Boolean = false,
    /** Interval de sync automàtic del diff (dies). */
    val playlistDiffAutoSyncDays: Int? = null,
    val playlistDiffSyncLog: List<PlaylistDiffSyncLogEntry> = emptyList(),
    val parity: AppParitySettings = AppParitySettings(),
    val extraMultiViewChannels: List<Channel> = emptyList(),
    /** Índex de pane → nom d’overlay. */
    val multiviewPaneOverlays: Map<Int, String> = emptyMap(),
    val multiviewPresets: List<MultiviewPreset> = emptyList(),
    val defaultMultiviewPresetId: String? = null,
    val epgMiniBarEnabled: Boolean = true,
    val epgMiniBarZapScope: EpgMiniBarZapScope = EpgMiniBarZapScope.GLOBAL,
    val epgMiniBarSkipLocked: Boolean = false,
    val dvrCleanupLog: List<DvrCleanupLogEntry> = emptyList(),
    val scheduledRecordings: List<ScheduledRecordingEntity> = emptyList(),
    val recordingLibrary: List<RecordingEntity> = emptyList(),
    val recordingLibraryFilter: RecordingLibraryFilter = RecordingLibraryFilter.ALL,
    val recordingLibrarySort: RecordingLibrarySort = RecordingLibrarySort.DATE,
    val recordingLibraryChannelFilter: String? = null,
    val seriesLinkRules: List<SeriesLinkRuleEntity> = emptyList(),
    val dvrConflictAutoResolveEnabled: Boolean = false,
    val dvrAutoCleanupEnabled: Boolean = false,
    val dvrAutoCleanupMaxGb: Int = 10,
    val dvrCleanupPreview: DvrCleanupPreview? = null,
    val dvrCleanupPreviewLoading: Boolean = false,
    val dvrStorageStats: DvrStorageStats? = null,
    val pendingRecordingConflict: PendingRecordingConflict? = null,
    val showConfirmExit: Boolean = false,
    val showExternalPlayerPrompt: Boolean = false,
    val exitRequested: Boolean = false,
    /** Cal recrear la UI després de canviar la locale. */
    val localeRecreateRequested: Boolean = false,
    /** Xtream live playback: connection-cap warning. */
    val xtreamConnectionWarning: XtreamConnectionLimitWarning? = null,
    val showConnectionLimitConfirm: Boolean = false,
    val pendingConnectionLimitChannel: Channel? = null,
    val connectionLimitSnackMessage: String? = null,
    /** Missatge efímer SnackBar de mappings EPG. */
    val epgMappingSnackMessage: String? = null,
    /** Slideshow: índex del frame actual; null = tancat. */
    val frameGallerySlideshowIndex: Int? = null,
    /** Visor de comparació: parell de camins d'imatges. */
    val frameComparePaths: Pair<String, String>? = null,
)
