/*
 * Holds one immutable snapshot of the app's screen state in a single Kotlin data class. The
 * snapshot covers loaded playlists, channel groups and guide programmes, the current and secondary
 * channel, and which dialogs and panels are open. It also covers multiview pane choices, parental
 * and kids-mode controls, playback and guide preferences, stream health results, and failover data
 * waiting on a decision. Every property has a default, so a fresh instance starts with loading set
 * and every list, set and map empty. The class has no methods of its own, so a new state comes
 * from the generated copy, which changes only the fields an action touches. Two snapshots with
 * equal fields compare equal through the generated structural equality.
 */
package com.obnofen.app.ui

import com.obnofen.app.BuildConfig
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.ChannelPreferenceEntity
import com.obnofen.app.data.local.CustomChannelGroupEntity
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.GroupPreferenceEntity
import com.obnofen.app.data.local.HiddenBouquetEntity
import com.obnofen.app.data.local.KidsAllowedGroupEntity
import com.obnofen.app.data.local.LocalProfileEntity
import com.obnofen.app.data.local.LockedGroupEntity
import com.obnofen.app.data.local.RecentChannelEntity
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.XtreamLiveCategory
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverImportPreview
import com.obnofen.shared.failover.HealthGroupMemberSuggestion
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.search.UnifiedSearchScope
import com.obnofen.shared.ui.MultiviewLayout

/**
 * The defaults for the panel address, the panel token and the app version come from BuildConfig,
 * so they are fixed when the app is built rather than read at runtime. Nullable fields use null
 * for "nothing set". These include error, selectedChannel, editingPlaylist, multiviewPickPaneIndex
 * and the pending failover and health-sync reports. The multiview picking text fields default to
 * an empty string instead. Collections default to emptyList, emptySet or emptyMap, so readers can
 * iterate them without null checks. The numeric defaults are epgCacheTtlMinutes 120,
 * epgGuideOffsetHours 0, multiviewAudioFocusPaneIndex 0, streamErrorAutoSkipSeconds 0 and
 * playbackSpeed 1f.
 */
data class ObnofenUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val panelUrl: String = BuildConfig.OBNOFEN_PANEL_URL,
    val panelToken: String = BuildConfig.OBNOFEN_PANEL_TOKEN,
    val playlists: List<Playlist> = emptyList(),
    val selectedPlaylist: Playlist? = null,
    val channelGroups: List<ChannelGroup> = emptyList(),
    val epgPrograms: List<EpgProgram> = emptyList(),
    val selectedChannel: Channel? = null,
    val multiViewEnabled: Boolean = false,
    val multiviewLayout: MultiviewLayout = MultiviewLayout.PIP,
    val multiviewAudioFocusPaneIndex: Int = 0,
    val secondaryChannel: Channel? = null,
    val multiviewPanePlaylistIds: List<String> = emptyList(),
    val multiviewPickPaneIndex: Int? = null,
    val multiviewPickPanePlaylistId: String = "",
    val multiviewPickerReturnPlaylistId: String = "",
    val multiviewPickerReturnMergedBrowse: Boolean = false,
    val showOnboarding: Boolean = false,
    val onboardingLoaded: Boolean = false,
    val showProfilePicker: Boolean = false,
    val showAddDialog: Boolean = false,
    val addDialogInitialTab: Int = 0,
    val showEditDialog: Boolean = false,
    val editingPlaylist: Playlist? = null,
    val showPanelDialog: Boolean = false,
    val showEpgGuide: Boolean = false,
    val unifiedSearchVisible: Boolean = false,
    val unifiedSearchScope: UnifiedSearchScope = UnifiedSearchScope.PlaylistOnly,
    val selectedEpgPreview: EpgPreviewState? = null,
    val epgGuideOffsetHours: Int = 0,
    val epgGuideViewMode: EpgGuideViewMode = EpgGuideViewMode.NowNext,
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
    val parentalBlockEnabled: Boolean = false,
    val showPinDialog: Boolean = false,
    val parentalPinError: Boolean = false,
    val showProfilePinDialog: Boolean = false,
    val profilePinError: Boolean = false,
    val autoSyncOnChange: Boolean = false,
    val prefsSyncEnabled: Boolean = false,
    val epgBackgroundRefresh: Boolean = false,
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
    val epgUnmappedOnly: Boolean = true,
    val epgUnmappedReportVisible: Boolean = false,
    val logoCacheEnabled: Boolean = false,
    val epgCacheTtlMinutes: Int = 120,
    val epgCacheAgeMs: Long? = null,
    val appVersion: String = BuildConfig.VERSION_NAME,
    val profiles: List<LocalProfileEntity> = emptyList(),
    val activeProfileId: String = "",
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
    val resumeLastChannel: Boolean = false,
    val bootResumeLastChannelEnabled: Boolean = false,
    val lowLatencyHlsEnabled: Boolean = false,
    val autoPipOnLeave: Boolean = true,
    val playerGesturesEnabled: Boolean = true,
    val playerZoomEnabled: Boolean = false,
    val volumeZoneGesturesEnabled: Boolean = false,
    val showHdrBadge: Boolean = true,
    val showPlayerStats: Boolean = false,
    val streamQualityOsdEnabled: Boolean = false,
    val autoNextEpisodeEnabled: Boolean = true,
    val bingeModeEnabled: Boolean = false,
    val favoritesQuickBarEnabled: Boolean = true,
    val recentChannelsRailEnabled: Boolean = true,
    val favoritesOnlyFilter: Boolean = false,
    val channelLockSelectionMode: Boolean = false,
    val selectedChannelIdsForLock: Set<String> = emptySet(),
    val selectedGroupFilter: String? = null,
    val streamErrorAutoSkipEnabled: Boolean = false,
    val streamErrorAutoSkipSkipLocked: Boolean = false,
    val streamErrorAutoSkipSeconds: Int = 0,
    val streamFailoverEnabled: Boolean = false,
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
)
