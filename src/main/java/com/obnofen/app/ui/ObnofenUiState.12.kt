/*
 * Holds one immutable snapshot of everything the app's screens can show or edit. That covers
 * loaded playlists, channels, EPG and VOD/series content, open dialogs and pickers, player and
 * parental settings, multiview panes, failover and health-sync offers, DVR recordings and cleanup,
 * and pairing and update prompts. Every property has a default, so the no-argument constructor is
 * a usable starting state. In that state isLoading is true, onboardingLoaded is false and no
 * playlist, channel or dialog is selected. As a data class, a change is made by calling copy()
 * with only the changed properties, which yields a new snapshot and leaves the old one intact.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.ChannelPreferenceEntity
import com.obnofen.app.data.local.CustomChannelGroupEntity
import com.obnofen.app.data.local.CustomM3uChannelEntity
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

/**
 * Null means "none" or "closed" for the optional selections and prompts. For example,
 * multiviewPickPaneIndex null keeps normal playback switching, while 1 routes the next channel
 * pick to the second pane. epgCacheAgeMs null means no cache at all, which differs from 0. With
 * the default two-pane layout, the default multiviewAudioFocusPaneIndex 0 gives audio to the first
 * pane. Generated equals compares every property, including lists and maps element by element, so
 * two snapshots holding equal content are equal even when the collections are separate objects.
 */
data class ObnofenUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val panelUrl: String = "",
    val panelToken: String = "",
    val playlists: List<Playlist> = emptyList(),
    val selectedPlaylist: Playlist? = null,
    val channelGroups: List<ChannelGroup> = emptyList(),
    val epgPrograms: List<EpgProgram> = emptyList(),
    val selectedChannel: Channel? = null,
    val multiViewEnabled: Boolean = false,
    val multiviewLayout: MultiviewLayout = MultiviewLayout.simpleLayoutForPaneCount(2),
    /** 0-based pane index that owns audio; remaining panes stream muted (multiview). */
    val multiviewAudioFocusPaneIndex: Int = 0,
    val secondaryChannel: Channel? = null,
    val multiviewPanePlaylistIds: List<String?> = emptyList(),
    /** When set, main browse UI picks a channel for this pane instead of switching playback. */
    val multiviewPickPaneIndex: Int? = null,
    /** Locks channel list to one playlist while picking for the focused pane. */
    val multiviewPickPanePlaylistId: String? = null,
    /** Playlist id if ambiguous (e.g. active playlist) — dropdown call site. */
    val multiviewPickerReturnPlaylistId: String? = null,
    /** Opens "All playlists merged" group browse when returning from pane picker. */
    val multiviewPickerReturnMergedBrowse: Boolean = false,
    val showOnboarding: Boolean = false,
    /** false until DataStore onboarding flag has been read at startup. */
    val onboardingLoaded: Boolean = false,
    val showProfilePicker: Boolean = false,
    val showAddDialog: Boolean = false,
    val addDialogInitialTab: Int = 0,
    val showEditDialog: Boolean = false,
    val editingPlaylist: Playlist? = null,
    val showPanelDialog: Boolean = false,
    val showEpgGuide: Boolean = false,
    val unifiedSearchVisible: Boolean = false,
    val unifiedSearchScope: UnifiedSearchScope = UnifiedSearchScope.ALL_TABS,
    val selectedEpgPreview: EpgPreviewState? = null,
    val epgGuideOffsetHours: Int = 0,
    val epgGuideViewMode: EpgGuideViewMode = EpgGuideViewMode.NOW,
    val showSettings: Boolean = false,
    val showPlaylistStudio: Boolean = false,
    val showPlaylistOrganizer: Boolean = false,
    val showFailoverManager: Boolean = false,
    val showFailoverImport: Boolean = false,
    val failoverImportJson: String = "",
    val failoverImportPreview: FailoverImportPreview? = null,
    val failoverImportError: String? = null,
    val failoverImportReplace: Boolean = false,
    val showCommandPalette: Boolean = false,
    val hasParentalPin: Boolean = false,
    val parentalBlockEnabled: Boolean = true,
    val showPinDialog: Boolean = false,
    val parentalPinError: Boolean = false,
    val showProfilePinDialog: Boolean = false,
    val profilePinError: Boolean = false,
    val autoSyncOnChange: Boolean = true,
    val prefsSyncEnabled: Boolean = false,
    val epgBackgroundRefresh: Boolean = true,
    val seriesAutoRefresh: Boolean = false,
    val playlistSyncNotifyEnabled: Boolean = false,
    val epgConflictDetectionEnabled: Boolean = false,
    val epgConflictsVisible: Boolean = false,
    val epgConflictsChannel: Channel? = null,
    val epgCompareMode: Boolean = false,
    val epgCompareChannelA: Channel? = null,
    val epgCompareChannelB: Channel? = null,
    /** Character-level EPG alignment for one channel vs XMLTV guide. */
    val epgMappingChannel: Channel? = null,
    /** channelDisplayKey(xmlId) -> set of EPG display-name keys seen across guide + mappings. */
    val epgDisplayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
    val epgUnmappedOnly: Boolean = false,
    val epgUnmappedReportVisible: Boolean = false,
    val logoCacheEnabled: Boolean = true,
    val epgCacheTtlMinutes: Int = 0,
    /** Age of persisted EPG cache in ms, or null when no cache exists. */
    val epgCacheAgeMs: Long? = null,
    val appVersion: String = "",
    val profiles: List<LocalProfileEntity> = emptyList(),
    val activeProfileId: String = LocalProfileEntity.DEFAULT_ID,
    val showProfileWizard: Boolean = false,
    /** Absolute or bundle path after PV bundle export ("" when idle). */
    val profileWizardExportPath: String = "",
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
    val probeProgress: String = "",
    val playbackProbeMessage: String = "",
    val probeSummary: String = "",
    val hiddenBouquets: List<HiddenBouquetEntity> = emptyList(),
    val xtreamCategories: List<XtreamLiveCategory> = emptyList(),
    val xtreamCategoriesLoading: Boolean = false,
    val customGroups: List<CustomChannelGroupEntity> = emptyList(),
    val customM3uChannels: List<CustomM3uChannelEntity> = emptyList(),
    val showCreateGroupDialog: Boolean = false,
    val showAddM3uChannelDialog: Boolean = false,
    val showHiddenChannels: Boolean = false,
    val resumeLastChannel: Boolean = true,
    /** Play last channel automatically when app opens. */
    val bootResumeLastChannelEnabled: Boolean = true,
    val lowLatencyHlsEnabled: Boolean = false,
    val autoPipOnLeave: Boolean = false,
    val playerGesturesEnabled: Boolean = false,
    val playerZoomEnabled: Boolean = false,
    val volumeZoneGesturesEnabled: Boolean = false,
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
    val streamErrorAutoSkipSeconds: Int = 15,
    val streamFailoverEnabled: Boolean = true,
    val failoverAlternatesCount: Int = 0,
    val failoverGroupsCount: Int = 0,
    val failoverNotice: String = "",
    val failoverGroups: List<FailoverGroupDto> = emptyList(),
    val failoverAlternates: List<ChannelAlternateDto> = emptyList(),
    val pendingHealthAlternates: List<ChannelAlternateDto> = emptyList(),
    val pendingHealthGroupMembers: List<HealthGroupMemberSuggestion> = emptyList(),
    val pendingFailoverSyncConflict: HealthSync.FailoverSyncConflictReport? = null,
    val pendingRemoteHealthSync: HealthSync.HealthSyncDto? = null,
    val panelAlternateOffer: HealthSync.PanelAlternateOffer? = null,
    val playbackSpeed: Float = 1f,
    val osdAutoHideSeconds: Int = 0,
    val nextEpisodeCountdown: NextEpisodeCountdownState? = null,
    val bingeSeasonPrompt: BingeSeasonPromptState? = null,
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
    val pairingCode: String = "",
    val setupQrUrl: String = "",
    val pairingStatus: String = "",
    val pairingError: String? = null,
    val subtitlePreference: String = "off",
    val subtitleOffsetMs: Int = 0,
    val audioPreference: String = "default",
    val rememberChannelAudioEnabled: Boolean = true,
    val rememberChannelSubtitleEnabled: Boolean = true,
    val epgReminders: List<EpgReminderEntity> = emptyList(),
    val epgFavoritePrograms: List<EpgFavoriteProgramEntity> = emptyList(),
    val epgNotes: List<EpgProgramNoteEntity> = emptyList(),
    val epgKeywordAlerts: List<EpgKeywordAlertEntity> = emptyList(),
    val epgReminderTemplates: List<EpgReminderTemplate> = emptyList(),
    val epgReminderTemplatesAutoApply: Boolean = false,
    /** Replaces built-in presets when non-empty. */
    val epgReminderTemplateCustomPresets: List<EpgReminderTemplatePreset> = emptyList(),
    val channelNumberInput: String = "",
    val checkUpdatesOnStartup: Boolean = true,
    val showUpdateDialog: Boolean = false,
    val pendingUpdate: AppUpdateInfo? = null,
    val showAnnouncementDialog: Boolean = false,
    val pendingAnnouncement: PanelAnnouncement? = null,
    val remoteNowPlaying: RemoteNowPlaying? = null,
    val showCatchupPicker: Boolean = false,
    /** Channel whose catchup guide is open (list mode: selected row; grid: row key). */
    val catchupPickerChannel: Channel? = null,
    /** Local-midnight day start ms for horizontal catchup schedule. */
    val catchupPickerDayStartMs: Long = 0L,
    val showVodPreview: VodItem? = null,
    val selectedVodTmdb: TmdbEnrichment? = null,
    val isLoadingTmdb: Boolean = false,
    val tmdbMessage: String = "",
    val quickSwitchVisible: Boolean = false,
    val pipChannelPickerVisible: Boolean = false,
    /** Non-null while the A-vs-B stream latency compare dialog is open. */
    val latencyCompareChannelA: Channel? = null,
    val showLatencyCompareDialog: Boolean = false,
    /** Playlist ids included in "All playlists (merged)" channel browse. */
    val mergedPlaylistIds: Set<String> = emptySet(),
    /** True when group/channel list is showing merged cross-playlist content. */
    val mergedBrowseActive: Boolean = false,
    val showPlaylistDiff: Boolean = false,
    val playlistDiffIdA: String = "",
    val playlistDiffIdB: String = "",
    val playlistDiff: PlaylistDiff? = null,
    val playlistDiffLoading: Boolean = false,
    val playlistDiffAutoSyncDays: Int? = null,
    val playlistDiffSyncLog: List<PlaylistDiffSyncLogEntry> = emptyList(),
    val parity: AppParitySettings = AppParitySettings(),
    val extraMultiViewChannels: List<Channel> = emptyList(),
    val multiviewPaneOverlays: Map<Int, ChannelOverlayLabel> = emptyMap(),
    val multiviewPresets: List<MultiviewPreset> = emptyList(),
    val defaultMultiviewPresetId: String = "",
    val epgMiniBarEnabled: Boolean = false,
    val epgMiniBarZapScope: EpgMiniBarZapScope = EpgMiniBarZapScope.ALL_GROUPS,
    val epgMiniBarSkipLocked: Boolean = false,
    val dvrCleanupLog: List<DvrCleanupLogEntry> = emptyList(),
    val scheduledRecordings: List<ScheduledRecordingEntity> = emptyList(),
    val recordingLibrary: List<RecordingIndexEntity> = emptyList(),
    val recordingLibraryFilter: RecordingLibraryFilter = RecordingLibraryFilter.ALL,
    val recordingLibrarySort: RecordingLibrarySort = RecordingLibrarySort.NEWEST_FIRST,
    val recordingLibraryChannelFilter: String? = null,
    val seriesLinkRules: List<SeriesLinkRuleEntity> = emptyList(),
    val dvrConflictAutoResolveEnabled: Boolean = false,
    val dvrAutoCleanupEnabled: Boolean = false,
    val dvrAutoCleanupMaxGb: Int = 20,
    val dvrCleanupPreview: DvrCleanupPreview? = null,
    val dvrCleanupPreviewLoading: Boolean = false,
    val dvrStorageStats: DvrStorageStats? = null,
    val pendingRecordingConflict: PendingRecordingConflict? = null,
    val showConfirmExit: Boolean = false,
    /** Back while fullscreen: offer in-app vs external player first. */
    val showExternalPlayerPrompt: Boolean = false,
    val exitRequested: Boolean = false,
    val localeRecreateRequested: Boolean = false,
    val xtreamConnectionWarning: XtreamConnectionLimitWarning? = null,
    val showConnectionLimitConfirm: Boolean = false,
    val pendingConnectionLimitChannel: Channel? = null,
    val connectionLimitSnackMessage: String? = null,
    val epgMappingSnackMessage: String? = null,
    val frameGallerySlideshowIndex: Int? = null,
    val frameComparePaths: Pair<String, String>? = null,
)
