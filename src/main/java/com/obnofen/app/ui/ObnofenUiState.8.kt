/*
 * Holds one immutable snapshot of everything the app's screens show: panel address and token,
 * playlists and the chosen one, channel groups, EPG programs, dialog and panel visibility flags,
 * playback and sync settings, profiles, and the stored favorites, recents, overrides, locks and
 * custom groups. Because it is a Kotlin data class, equality is structural, comparing lists and
 * maps by content. A state is changed by building a new one, usually with copy() altering only the
 * named fields. Related fields travel together: the failover import JSON, preview, error and
 * replace flag, or the EPG compare mode and its two channels.
 */
package com.obnofen.app.ui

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
import com.obnofen.shared.failover.FailoverImportPreview
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.search.UnifiedSearchScope

/**
 * Every property has a default except unifiedSearchScope and epgGuideViewMode, so each
 * construction must pass those two. The defaults describe a fresh state: empty strings, lists and
 * maps, zero offset, no selection and most switches off. Five flags start on: autoSyncOnChange,
 * prefsSyncEnabled, logoCacheEnabled, playerGesturesEnabled and the 120-minute epgCacheTtlMinutes.
 * Nullable fields use null for "none", for example no selected playlist, channel or EPG preview,
 * no probe text and no import error. A non-null epgCacheAgeMs or probeProgress is the signal that
 * a value exists. With two snapshots holding equal lists, == is true even if the lists are
 * different instances.
 */
data class ObnofenUiState(
    val panelUrl: String = "",
    val panelToken: String = "",
    val playlists: List<Playlist> = emptyList(),
    val selectedPlaylist: Playlist? = null,
    val channelGroups: List<ChannelGroup> = emptyList(),
    val epgPrograms: List<EpgProgram> = emptyList(),
    val selectedChannel: Channel? = null,
    val editingPlaylist: Playlist? = null,
    val showPanelDialog: Boolean = false,
    val showEpgGuide: Boolean = false,
    val unifiedSearchVisible: Boolean = false,
    val unifiedSearchScope: UnifiedSearchScope,
    val selectedEpgPreview: EpgPreviewState? = null,
    val epgGuideOffsetHours: Int = 0,
    val epgGuideViewMode: EpgGuideViewMode,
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
    val autoSyncOnChange: Boolean = true,
    val prefsSyncEnabled: Boolean = true,
    val epgBackgroundRefresh: Boolean = false,
    val seriesAutoRefresh: Boolean = false,
    val playlistSyncNotifyEnabled: Boolean = false,
    val epgConflictDetectionEnabled: Boolean = false,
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
    val epgCacheTtlMinutes: Int = 120,
    val epgCacheAgeMs: Long? = null,
    val appVersion: String = "",
    val profiles: List<LocalProfileEntity> = emptyList(),
    val activeProfileId: String = "",
    val showProfileWizard: Boolean = false,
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
    val autoPipOnLeave: Boolean = false,
    val playerGesturesEnabled: Boolean = true
)
