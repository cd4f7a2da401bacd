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
 * Immutable snapshot of the app's UI state.
 */
data class ObnofenUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    /** Panel API base URL. */
    val panelUrl: String? = null,
    /** Panel Bearer token for API access. */
    val panelToken: String? = null,
    // Playlists
    val playlists: List<Playlist> = emptyList(),
    // Selected playlist
    val selectedPlaylist: Playlist? = null,
    // Channel groups for selected playlist
    val channelGroups: List<ChannelGroup> = emptyList(),
    // EPG
    val epgPrograms: List<EpgProgram> = emptyList(),
    // Player
    val selectedChannel: Channel? = null,
    val multiViewEnabled: Boolean = false,
    /** Active multi-view grid layout. */
    val multiviewLayout: MultiviewLayout = MultiviewLayout.FOCUS_PLUS_3,
    /** Muted pane gets primary audio; -1 = primary focused. */
    val multiviewAudioFocusPaneIndex: Int = -1,
    val secondaryChannel: Channel? = null,
    val multiviewPanePlaylistIds: List<String> = emptyList(),
    /** Pane slot open in channel picker, or null. */
    val multiviewPickPaneIndex: Int? = null,
    /** Playlist scoped for the open multiview pane picker. */
    val multiviewPickPanePlaylistId: String? = null,
    /** Remember which playlist after pane pick returns to live. */
    val multiviewPickerReturnPlaylistId: String? = null,
    /** Merged browse before opening the pane picker (restore on back). */
    val multiviewPickerReturnMergedBrowse: Boolean = false,
    // Dialogs
    val showOnboarding: Boolean = false,
    /** False until [OnboardingPrefs] state is loaded from DataStore. */
    val onboardingLoaded: Boolean = false,
    /** Profile picker visibility. */
    val showProfilePicker: Boolean = false,
    val showAddDialog: Boolean = false,
    /** 0 = M3U, 1 = Xtream Codes. */
    val addDialogInitialTab: Int = 0,
    val showEditDialog: Boolean = false,
    val editingPlaylist: Playlist? = null,
    val showPanelDialog: Boolean = false,
    val showEpgGuide: Boolean = false,
    val unifiedSearchVisible: Boolean = false,
    val unifiedSearchScope: UnifiedSearchScope = UnifiedSearchScope.ALL,
    val selectedEpgPreview: EpgPreviewState? = null,
    val epgGuideOffsetHours: Int = 0,
    val epgGuideViewMode: EpgGuideViewMode = EpgGuideViewMode.TIMELINE,
    val showSettings: Boolean = false,
    val showPlaylistStudio: Boolean = false,
    val showPlaylistOrganizer: Boolean = false,
    val showFailoverManager: Boolean = false,
    val showFailoverImport: Boolean = false,
    val failoverImportJson: String? = null,
    val failoverImportPreview: FailoverImportPreview? = null,
    val failoverImportError: String? = null,
    val failoverImportReplace: Boolean = false,
    val showCommandPalette: Boolean = false,
    val hasParentalPin: Boolean = false,
    val parentalBlockEnabled: Boolean = false,
    val showPinDialog: Boolean = false,
    val parentalPinError: Boolean = false,
    val showProfilePinDialog: Boolean = false,
    val profilePinError: Boolean = false,
    // Settings: auto-sync channel group selection
    val autoSyncOnChange: Boolean = true,
    /** Panel sync: favorites, history, prefs, PIN hashes across devices. */
    val prefsSyncEnabled: Boolean = false,
    /** Periodic EPG refresh for last-synced playlists (re-import on interval). */
    val epgBackgroundRefresh: Boolean = false,
    /** Periodic Xtream VOD/series catalog refresh for series playlists. */
    val seriesAutoRefresh: Boolean = false,
    /** Notify when the panel reports a newer M3U source for a playlist. */
    val playlistSyncNotifyEnabled: Boolean = false,
    /** Highlight overlapping EPG programs in the guide. */
    val epgConflictDetectionEnabled: Boolean = false,
    val epgConflictsVisible: Boolean = false,
    val epgConflictsChannel: Channel? = null,
    /** Side-by-side EPG comparison for two live channels. */
    val epgCompareMode: Boolean = false,
    val epgCompareChannelA: Channel? = null,
    val epgCompareChannelB: Channel? = null,
    /** Channel being mapped to XMLTV display names (manual align). */
    val epgMappingChannel: Channel? = null,
    /** xmlChannelId -> normalized display names for manual alignment. */
    val epgDisplayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
    /** When true, existing XMLTV mapping rules are ignored in the guide. */
    val epgUnmappedOnly: Boolean = false,
    val epgUnmappedReportVisible: Boolean = false,
    val logoCacheEnabled: Boolean = false,
    val epgCacheTtlMinutes: Int = 30,
    val epgCacheAgeMs: Long? = null,
    val appVersion: String = "0.2.0",
    // Local profiles
    val profiles: List<LocalProfileEntity> = emptyList(),
    val activeProfileId: String? = null,
    // Profile wizard
    val showProfileWizard: Boolean = false,
    val profileWizardExportPath: String? = null,
    val profileAutoBackupEnabled: Boolean = false,
    // Favorites
    val favorites: List<FavoriteEntity> = emptyList(),
    val recentChannels: List<RecentChannelEntity> = emptyList(),
    val smartZapHints: List<SmartZapEntity> = emptyList(),
    val channelPrefs: List<ChannelPreferenceEntity> = emptyList(),
    /** Per-channel display name / logo binary overrides. */
    val channelOverrides: List<ChannelOverrideEntity> = emptyList(),
    val groupPrefs: List<GroupPreferenceEntity> = emptyList(),
    val lockedGroups: List<LockedGroupEntity> = emptyList(),
    val kidsModeEnabled: Boolean = false,
    val kidsAllowedGroups: List<KidsAllowedGroupEntity> = emptyList(),
    // Health & failover
    val channelHealth: Map<String, StreamHealthStatus> = emptyMap(),
    /** Estimated quality label per channel (4K/HD/SD/…) from probes. */
    val channelQualityBadges: Map<String, String> = emptyMap(),
    val probeProgress: String? = null,
    val playbackProbeMessage: String? = null,
    val probeSummary: String? = null,
    // Hidden bouquets
    val hiddenBouquets: List<HiddenBouquetEntity> = emptyList(),
    // Xtream live categories
    val xtreamCategories: List<XtreamLiveCategory> = emptyList(),
    val xtreamCategoriesLoading: Boolean = false,
    // Custom groups & overrides
    val customGroups: List<CustomChannelGroupEntity> = emptyList(),
    val customM3uChannels: List<CustomM3uChannelEntity> = emptyList(),
    val showCreateGroupDialog: Boolean = false,
    val showAddM3uChannelDialog: Boolean = false,
    val showHiddenChannels: Boolean = false,
    // Settings toggles
    val resumeLastChannel: Boolean = false,
    val bootResumeLastChannelEnabled: Boolean = false,
    val lowLatencyHlsEnabled: Boolean = false,
    val autoPipOnLeave: Boolean = false,
    val playerGesturesEnabled: Boolean = true,
    val playerZoomEnabled: Boolean = false,
    val volumeZoneGesturesEnabled: Boolean = false,
    val showHdrBadge: Boolean = true,
    val showPlayerStats: Boolean = false,
    val streamQualityOsdEnabled: Boolean = false,
    val autoNextEpisodeEnabled: Boolean = true,
    val bingeModeEnabled: Boolean = false,
    val favoritesQuickBarEnabled: Boolean = false,
    val recentChannelsRailEnabled: Boolean = true,
    val favoritesOnlyFilter: Boolean = false,
    val channelLockSelectionMode: Boolean = false,
    val selectedChannelIdsForLock: Set<String> = emptySet(),
    /** When non-null, channel list shows only this group (locked-group access). */
    val selectedGroupFilter: String? = null,
    val streamErrorAutoSkipEnabled: Boolean = false,
    val streamErrorAutoSkipSkipLocked: Boolean = false,
    val streamErrorAutoSkipSeconds: Int = 10,
    val streamFailoverEnabled: Boolean = false,
    val failoverAlternatesCount: Int = 0,
    val failoverGroupsCount: Int = 0,
    val failoverNotice: String? = null,
    // Failover manager (manual alternates + groups)
    val failoverGroups: List<FailoverGroupDto> = emptyList(),
    val failoverAlternates: List<ChannelAlternateDto> = emptyList(),
    /** Probe results awaiting user approval before adding to failover DB. */
    val pendingHealthAlternates: List<ChannelAlternateDto> = emptyList(),
    val pendingHealthGroupMembers: List<HealthGroupMemberSuggestion> = emptyList(),
    /** Panel sync conflict — merge or replace current failover DB. */
    val pendingFailoverSyncConflict: HealthSync.FailoverSyncConflictReport? = null,
    /** Remote failover DB held while a sync conflict is unresolved. */
    val pendingRemoteHealthSync: HealthSync.HealthSyncDto? = null,
    /** Remote-only alternates offered via panel sync; user must approve before Room. */
    val panelAlternateOffer: HealthSync.PanelAlternateOffer? = null,
    val playbackSpeed: Float = 1.0f,
    val osdAutoHideSeconds: Int = 5,
    val nextEpisodeCountdown: NextEpisodeCountdownState? = null,
    /** Binge ON: remember this series and skip season-Y/N prompts at end of season. */
    val bingeSeasonPrompt: BingeSeasonPromptState? = null,
    val sleepTimerEndMs: Long? = null,
    val sleepTimerRemainingSec: Int? = null,
    val sleepTimerChannelId: String? = null,
    /** Last manually picked sleep minutes (0 = end of current program). */
    val lastSleepTimerMinutes: Int? = null,
    // Search
    val searchQuery: String = "",
    val epgSearchQuery: String = "",
    val selectedEpgGenreFilter: String? = null,
    // On-demand / series / radio
    val contentTab: ContentTab = ContentTab.LIVE,
    val radioChannels: List<Channel> = emptyList(),
    val vodCategories: List<VodCategory> = emptyList(),
    /** Top-level VOD collections (negative category_id). */
    val vodCollections: List<VodCategory> = emptyList(),
    /** Breadcrumb inside collections (empty = show collections at this level). */
    val vodCollectionPath: List<VodCategory> = emptyList(),
    val vodItems: List<VodItem> = emptyList(),
    val seriesCategories: List<SeriesCategory> = emptyList(),
    /** Top-level series collections (negative category_id). */
    val seriesCollections: List<SeriesCategory> = emptyList(),
    /** Breadcrumb inside collections (empty = show collections at this level). */
    val seriesCollectionPath: List<SeriesCategory> = emptyList(),
    val seriesItems: List<SeriesItem> = emptyList(),
    val selectedSeries: SeriesItem? = null,
    val seriesSeasons: List<SeriesSeason> = emptyList(),
    // Continue watching & history
    val watchProgress: List<WatchProgressEntity> = emptyList(),
    val playbackBookmarks: List<PlaybackBookmarkEntity> = emptyList(),
    val watchHistory: List<WatchHistoryEntity> = emptyList(),
    // Mobil kurulum — TV'den telefona QR
    val showQrSetupDialog: Boolean = false,
    val pairingCode: String? = null,
    val setupQrUrl: String? = null,
    val pairingStatus: String? = null,
    val pairingError: String? = null,
    // Subtitle / audio preferences (live HUD + player settings)
    val subtitlePreference: String? = null,
    val subtitleOffsetMs: Int = 0,
    val audioPreference: String? = null,
    val rememberChannelAudioEnabled: Boolean = false,
    val rememberChannelSubtitleEnabled: Boolean = false,
    // EPG reminders & favorite programs
    val epgReminders: List<EpgReminderEntity> = emptyList(),
    val epgFavoritePrograms: List<EpgFavoriteProgramEntity> = emptyList(),
    val epgNotes: List<EpgProgramNoteEntity> = emptyList(),
    val epgKeywordAlerts: List<EpgKeywordAlertEntity> = emptyList(),
    val epgReminderTemplates: List<EpgReminderTemplate> = emptyList(),
    val epgReminderTemplatesAutoApply: Boolean = true,
    val epgReminderTemplateCustomPresets: List<EpgReminderTemplatePreset> = emptyList(),
    // TV remote channel number entry
    val channelNumberInput: String? = null,
    // App updates & announcements
    val checkUpdatesOnStartup: Boolean = true,
    val showUpdateDialog: Boolean = false,
    val pendingUpdate: AppUpdateInfo? = null,
    val showAnnouncementDialog: Boolean = false,
    val pendingAnnouncement: PanelAnnouncement? = null,
    val remoteNowPlaying: RemoteNowPlaying? = null,
    // Catch-up picker
    val showCatchupPicker: Boolean = false,
    val catchupPickerChannel: Channel? = null,
    val catchupPickerDayStartMs: Long = 0L,
    /** VOD item shown in the preview, or null. */
    val showVodPreview: VodItem? = null,
    val selectedVodTmdb: TmdbEnrichment? = null,
    val isLoadingTmdb: Boolean = false,
    val tmdbMessage: String? = null,
    val quickSwitchVisible: Boolean = false,
    val pipChannelPickerVisible: Boolean = false,
    val latencyCompareChannelA: Channel? = null,
    val showLatencyCompareDialog: Boolean = false,
    // Merged browse across playlists
    val mergedPlaylistIds: Set<String> = emptySet(),
    val mergedBrowseActive: Boolean = false,
    // Playlist diff
    val showPlaylistDiff: Boolean = false,
    val playlistDiffIdA: String? = null,
    val playlistDiffIdB: String? = null,
    val playlistDiff: PlaylistDiff? = null,
    val playlistDiffLoading: Boolean = false,
    val playlistDiffAutoSyncDays: Int? = null,
    val playlistDiffSyncLog: List<PlaylistDiffSyncLogEntry> = emptyList(),
    val parity: AppParitySettings = AppParitySettings(),
    // Multiview extras
    val extraMultiViewChannels: List<Channel> = emptyList(),
    /** Pane index -> overlay text. */
    val multiviewPaneOverlays: Map<Int, String> = emptyMap(),
    val multiviewPresets: List<MultiviewPreset> = emptyList(),
    val defaultMultiviewPresetId: String? = null,
    // EPG mini bar
    val epgMiniBarEnabled: Boolean = false,
    val epgMiniBarZapScope: EpgMiniBarZapScope = EpgMiniBarZapScope.GROUP,
    val epgMiniBarSkipLocked: Boolean = false,
    // DVR
    val dvrCleanupLog: List<DvrCleanupLogEntry> = emptyList(),
    val scheduledRecordings: List<ScheduledRecordingEntity> = emptyList(),
    val recordingLibrary: List<RecordingEntity> = emptyList(),
    val recordingLibraryFilter: RecordingLibraryFilter = RecordingLibraryFilter.ALL,
    val recordingLibrarySort: RecordingLibrarySort = RecordingLibrarySort.NEWEST,
    val recordingLibraryChannelFilter: String? = null,
    val seriesLinkRules: List<SeriesLinkRuleEntity> = emptyList(),
    val dvrConflictAutoResolveEnabled: Boolean = false,
    val dvrAutoCleanupEnabled: Boolean = false,
    val dvrAutoCleanupMaxGb: Int = 0,
    val dvrCleanupPreview: DvrCleanupPreview? = null,
    val dvrCleanupPreviewLoading: Boolean = false,
    val dvrStorageStats: DvrStorageStats? = null,
    val pendingRecordingConflict: PendingRecordingConflict? = null,
    // Exit & app lifecycle
    val showConfirmExit: Boolean = false,
    val showExternalPlayerPrompt: Boolean = false,
    val exitRequested: Boolean = false,
    val localeRecreateRequested: Boolean = false,
    // Xtream connection limit
    val xtreamConnectionWarning: XtreamConnectionLimitWarning? = null,
    val showConnectionLimitConfirm: Boolean = false,
    val pendingConnectionLimitChannel: Channel? = null,
    val connectionLimitSnackMessage: String? = null,
    val epgMappingSnackMessage: String? = null,
    // Frame gallery
    val frameGallerySlideshowIndex: Int? = null,
    /** Two frame file paths shown side by side, or null. */
    val frameComparePaths: Pair<String, String>? = null,
    /** The frame gallery (captured frames) is open. */
    val showFrameGallery: Boolean = false,
)
