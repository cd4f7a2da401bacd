/*
 * Holds one immutable snapshot of everything the app's screens show: loading and error status,
 * dialog visibility, player options, multiview panes, EPG, VOD and series browsing, DVR, failover
 * and pairing data. Each property has a default, so the class can be built with no arguments to
 * get a starting state. Any change is made with copy(), which returns a new instance with only the
 * named properties replaced. Because it is a data class, equality compares every property, so two
 * snapshots are equal only when all of their fields match.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import com.obnofen.app.data.local.DvrCleanupLogEntry
import com.obnofen.app.data.local.EpgFavoriteProgramEntity
import com.obnofen.app.data.local.EpgKeywordAlertEntity
import com.obnofen.app.data.local.EpgProgramNoteEntity
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.PlaybackBookmarkEntity
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.data.local.WatchHistoryEntity
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.PlaylistDiff
import com.obnofen.app.data.model.SeriesCategory
import com.obnofen.app.data.model.SeriesItem
import com.obnofen.app.data.model.SeriesSeason
import com.obnofen.app.data.model.VodCategory
import com.obnofen.app.data.model.VodItem
import com.obnofen.app.data.panel.PanelAnnouncement
import com.obnofen.app.data.settings.EpgMiniBarZapScope
import com.obnofen.app.playback.DvrCleanupPreview
import com.obnofen.app.playback.DvrStorageStats
import com.obnofen.app.ui.dvr.RecordingLibraryFilter
import com.obnofen.app.ui.dvr.RecordingLibrarySort
import com.obnofen.app.update.AppUpdateInfo
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.HealthGroupMemberSuggestion
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.protocol.XtreamConnectionLimitWarning
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.tmdb.TmdbEnrichment
import com.obnofen.shared.ui.MultiviewLayout
import com.obnofen.shared.ui.MultiviewPreset

import kotlin.Pair

/**
 * Null means "nothing present" in many fields: an absent dialog subject (pendingUpdate,
 * catchupPickerChannel), no running timer (sleepTimerEndMs), no active pick
 * (multiviewPickPaneIndex) or no comparison (frameComparePaths). Several String fields start from
 * fixed values rather than null, such as "All" for selectedGroupFilter and selectedEpgGenreFilter,
 * "off" for subtitlePreference, "auto" for audioPreference, and shared constants for the multiview
 * playlist and preset ids. For example, copy(showAddDialog = true, addDialogInitialTab = 1)
 * changes only those two properties. The numeric defaults, like streamErrorAutoSkipSeconds = 20
 * and osdAutoHideSeconds = 5, have no range checks here.
 */
data class ObnofenUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val multiViewEnabled: Boolean = false,
    val multiviewLayout: MultiviewLayout = MultiviewLayout.Quad,
    val multiviewAudioFocusPaneIndex: Int = 0,
    val secondaryChannel: Channel? = null,
    val multiviewPanePlaylistIds: List<String> = emptyList(),
    val multiviewPickPaneIndex: Int? = null,
    val multiviewPickPanePlaylistId: String = MultiviewSession.FOLLOW_ACTIVE_PLAYLIST,
    val multiviewPickerReturnPlaylistId: String = MultiviewSession.FOLLOW_ACTIVE_PLAYLIST,
    val multiviewPickerReturnMergedBrowse: Boolean = false,
    val showOnboarding: Boolean = false,
    val onboardingLoaded: Boolean = false,
    val showProfilePicker: Boolean = false,
    val showAddDialog: Boolean = false,
    val addDialogInitialTab: Int = 0,
    val showEditDialog: Boolean = false,
    val playerZoomEnabled: Boolean = false,
    val volumeZoneGesturesEnabled: Boolean = true,
    val showHdrBadge: Boolean = true,
    val showPlayerStats: Boolean = true,
    val streamQualityOsdEnabled: Boolean = true,
    val autoNextEpisodeEnabled: Boolean = true,
    val bingeModeEnabled: Boolean = false,
    val favoritesQuickBarEnabled: Boolean = true,
    val recentChannelsRailEnabled: Boolean = true,
    val favoritesOnlyFilter: Boolean = false,
    val channelLockSelectionMode: Boolean = false,
    val selectedChannelIdsForLock: Set<String> = emptySet(),
    val selectedGroupFilter: String = "All",
    val streamErrorAutoSkipEnabled: Boolean = false,
    val streamErrorAutoSkipSkipLocked: Boolean = true,
    val streamErrorAutoSkipSeconds: Int = 20,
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
    val osdAutoHideSeconds: Int = 5,
    val nextEpisodeCountdown: NextEpisodeCountdownState = NextEpisodeCountdownState(),
    val bingeSeasonPrompt: BingeSeasonPromptState = BingeSeasonPromptState(),
    val sleepTimerEndMs: Long? = null,
    val sleepTimerRemainingSec: Int? = null,
    val sleepTimerChannelId: String? = null,
    val lastSleepTimerMinutes: Int? = null,
    val searchQuery: String = "",
    val epgSearchQuery: String = "",
    val selectedEpgGenreFilter: String = "All",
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
    val subtitlePreference: String = "off",
    val subtitleOffsetMs: Int = 0,
    val audioPreference: String = "auto",
    val rememberChannelAudioEnabled: Boolean = false,
    val rememberChannelSubtitleEnabled: Boolean = false,
    val epgReminders: List<EpgReminderEntity> = emptyList(),
    val epgFavoritePrograms: List<EpgFavoriteProgramEntity> = emptyList(),
    val epgNotes: List<EpgProgramNoteEntity> = emptyList(),
    val epgKeywordAlerts: List<EpgKeywordAlertEntity> = emptyList(),
    val epgReminderTemplates: List<EpgReminderTemplate> = emptyList(),
    val epgReminderTemplatesAutoApply: Boolean = false,
    val epgReminderTemplateCustomPresets: List<EpgReminderTemplatePreset> = emptyList(),
    val channelNumberInput: String = "",
    val checkUpdatesOnStartup: Boolean = true,
    val showUpdateDialog: Boolean = false,
    val pendingUpdate: AppUpdateInfo? = null,
    val showAnnouncementDialog: Boolean = false,
    val pendingAnnouncement: PanelAnnouncement? = null,
    val remoteNowPlaying: RemoteNowPlaying = RemoteNowPlaying(),
    val showCatchupPicker: Boolean = false,
    val catchupPickerChannel: Channel? = null,
    val catchupPickerDayStartMs: Long = 0L,
    val showVodPreview: VodItem? = null,
    val selectedVodTmdb: TmdbEnrichment? = null,
    val isLoadingTmdb: Boolean = false,
    val tmdbMessage: String? = null,
    val quickSwitchVisible: Boolean = false,
    val pipChannelPickerVisible: Boolean = false,
    val latencyCompareChannelA: Channel? = null,
    val showLatencyCompareDialog: Boolean = false,
    val mergedPlaylistIds: Set<String> = emptySet(),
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
    val multiviewPaneOverlays: Map<Int, String> = emptyMap(),
    val multiviewPresets: List<MultiviewPreset> = emptyList(),
    val defaultMultiviewPresetId: String = MultiviewPresetStore.DEFAULT_PRESET_ID,
    val epgMiniBarEnabled: Boolean = false,
    val epgMiniBarZapScope: EpgMiniBarZapScope = EpgMiniBarZapScope.FAVORITES,
    val epgMiniBarSkipLocked: Boolean = true,
    val dvrCleanupLog: List<DvrCleanupLogEntry> = emptyList(),
    val scheduledRecordings: List<ScheduledRecordingEntity> = emptyList(),
    val recordingLibrary: List<RecordingEntity> = emptyList(),
    val recordingLibraryFilter: RecordingLibraryFilter = RecordingLibraryFilter.ALL,
    val recordingLibrarySort: RecordingLibrarySort = RecordingLibrarySort.NEWEST,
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
    val showExternalPlayerPrompt: Boolean = false,
    val exitRequested: Boolean = false,
    val localeRecreateRequested: Boolean = false,
    val xtreamConnectionWarning: XtreamConnectionLimitWarning = XtreamConnectionLimitWarning(),
    val showConnectionLimitConfirm: Boolean = false,
    val pendingConnectionLimitChannel: Channel? = null,
    val connectionLimitSnackMessage: String? = null,
    val epgMappingSnackMessage: String? = null,
    val frameGallerySlideshowIndex: Int? = null,
    val frameComparePaths: Pair<String, String>? = null,
)
