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
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.protocol.XtreamConnectionLimitWarning
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.tmdb.TmdbEnrichment
import com.obnofen.shared.ui.MultiviewPreset

// Holder of the screen state: it keeps the playback, EPG, VOD, series, DVR, playlist and
// dialog values and exposes them through read-only properties. The constructor supplies
// every value with a default, so an empty state can be built.
data class ObnofenUiState(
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
    val pairingCode: String? = null,
    val setupQrUrl: String? = null,
    val pairingStatus: String? = null,
    val pairingError: String? = null,
    val subtitlePreference: String = "auto",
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
    val channelNumberInput: String? = null,
    val checkUpdatesOnStartup: Boolean = false,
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
    val latencyCompareChannelA: Channel? = null,
    val showLatencyCompareDialog: Boolean = false,
    val mergedPlaylistIds: Set<String> = emptySet(),
    val mergedBrowseActive: Boolean = false,
    val showPlaylistDiff: Boolean = false,
    val playlistDiffIdA: String? = null,
    val playlistDiffIdB: String? = null,
    val playlistDiff: PlaylistDiff? = null,
    val playlistDiffLoading: Boolean = false,
    val playlistDiffAutoSyncDays: Int? = null,
    val playlistDiffSyncLog: List<PlaylistDiffSyncLogEntry> = emptyList(),
    val parity: AppParitySettings = AppParitySettings(),
    val extraMultiViewChannels: List<Channel> = emptyList(),
    val multiviewPaneOverlays: Map<Int, String> = emptyMap(),
    val multiviewPresets: List<MultiviewPreset> = emptyList(),
    val defaultMultiviewPresetId: String? = null,
    val epgMiniBarEnabled: Boolean = false,
    val epgMiniBarZapScope: EpgMiniBarZapScope = EpgMiniBarZapScope.GROUP,
    val epgMiniBarSkipLocked: Boolean = false,
    val dvrCleanupLog: List<DvrCleanupLogEntry> = emptyList(),
    val scheduledRecordings: List<ScheduledRecordingEntity> = emptyList(),
    val recordingLibrary: List<RecordingEntity> = emptyList(),
    val recordingLibraryFilter: RecordingLibraryFilter = RecordingLibraryFilter(),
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
    val showConfirmExit: Boolean = false,
    val showExternalPlayerPrompt: Boolean = false,
    val exitRequested: Boolean = false,
    val localeRecreateRequested: Boolean = false,
    val xtreamConnectionWarning: XtreamConnectionLimitWarning? = null,
    val showConnectionLimitConfirm: Boolean = false,
    val pendingConnectionLimitChannel: Channel? = null,
) {
}
