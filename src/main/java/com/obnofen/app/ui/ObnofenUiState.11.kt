/*
 * Holds the whole screen state as one immutable value whose constructor properties all have
 * defaults, so the idle state needs no arguments and each change is a copy() with a few properties
 * replaced. The custom hashCode folds a long, fixed sequence of state fields into one Int. It
 * starts from isLoading and multiplies the running result by 31 before adding each next field's
 * hash. Nullable fields add 0 when null. Lists and maps add their own structural hashes. The
 * result is recomputed on every call, and nothing is cached between calls.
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
import com.obnofen.shared.ui.MultiviewLayout

/**
 * Immutable screen state; every property has a default, so ObnofenUiState() alone gives the idle
 * state and changes are made with copy(). The generated equals compares the constructor
 * properties, and the hand-written hashCode below must agree with it: two states that compare
 * equal must return the same hash. Any new constructor property should also be folded into
 * hashCode so it still tracks the same fields.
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
    val multiviewLayout: MultiviewLayout = MultiviewLayout.GRID_2X2,
    val multiviewAudioFocusPaneIndex: Int = 0,
    val secondaryChannel: Channel? = null,
    /** Playlist ID per audióram paneltől (1…n); null = aktív. */
    val multiviewPanePlaylistIds: List<String?> = emptyList(),
    /** Audióram paneltől (1…n) nyitva a csatornapicker; null = csak most.zapolás. */
    val multiviewPickPaneIndex: Int? = null,
    /** Ha picker paneltől nyílt, ebből a lejátszási listából listázzon. */
    val multiviewPickPanePlaylistId: String? = null,
    val multiviewPickerReturnPlaylistId: String? = null,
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
    val unifiedSearchScope: UnifiedSearchScope = UnifiedSearchScope.ALL,
    val selectedEpgPreview: EpgPreviewState? = null,
    val epgGuideOffsetHours: Int = 0,
    val epgGuideViewMode: EpgGuideViewMode = EpgGuideViewMode.COMPACT_15,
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
    val epgBackgroundRefresh: Boolean = false,
    val seriesAutoRefresh: Boolean = false,
    val playlistSyncNotifyEnabled: Boolean = false,
    /** Műsorújság: overlap / conflict detection toggle (default on). */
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
    val epgCacheTtlMinutes: Int = LocalPreferences.DEFAULT_EPG_CACHE_TTL_MIN,
    val epgCacheAgeMs: Long? = null,
    val appVersion: String = "",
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
    val playerZoomEnabled: Boolean = true,
    val volumeZoneGesturesEnabled: Boolean = true,
    val showHdrBadge: Boolean = true,
    val showPlayerStats: Boolean = true,
    val streamQualityOsdEnabled: Boolean = true,
    val autoNextEpisodeEnabled: Boolean = true,
    val bingeModeEnabled: Boolean = false,
    val favoritesQuickBarEnabled: Boolean = false,
    val recentChannelsRailEnabled: Boolean = false,
    val favoritesOnlyFilter: Boolean = false,
    val channelLockSelectionMode: Boolean = false,
) {
    // Combines every state field in declaration order, nullable ones counting as 0 when absent.
    override fun hashCode(): Int {
        // The seed is the JVM Boolean hash, so false gives 1237 and true gives 1231. Every later
        // step works as result * 31 + fieldHash. Because of that, the position of a field in this
        // sequence changes the final number, but it does not change whether two equal states
        // agree.
        var result = isLoading.hashCode()
        // A null error adds 0. Starting from false, this step gives 1237 * 31 + 0 = 38347. A
        // non-null message adds the String hash, which depends only on its characters.
        result = result * 31 + (error?.hashCode() ?: 0)
        // String hashes are computed from content, so two states carrying equal URL text
        // contribute the same value here even when they hold different String instances.
        result = result * 31 + panelUrl.hashCode()
        result = result * 31 + panelToken.hashCode()
        // Per the java.util.List hashCode contract, a list hashes as 31 * h + elementHash over its
        // elements in order, starting from 1. An empty list therefore contributes 1, and the same
        // playlists in another order give a different value. equals is order-sensitive in the same
        // way.
        result = result * 31 + playlists.hashCode()
        // Once a few more multiplications by 31 have happened, the running result passes
        // Int.MAX_VALUE and wraps. Kotlin Int arithmetic does this silently without throwing, so
        // negative intermediate and final values are normal here.
        result = result * 31 + (selectedPlaylist?.hashCode() ?: 0)
        result = result * 31 + channelGroups.hashCode()
        // The whole EPG program list is walked on every call, element by element, so the cost of
        // hashCode grows with the number of programs loaded.
        result = result * 31 + epgPrograms.hashCode()
        result = result * 31 + (selectedChannel?.hashCode() ?: 0)
        result = result * 31 + multiViewEnabled.hashCode()
        result = result * 31 + multiviewLayout.hashCode()
        // An Int hashes to itself, so a focus pane index of 2 adds exactly 2 after the running
        // result is multiplied by 31.
        result = result * 31 + multiviewAudioFocusPaneIndex.hashCode()
        result = result * 31 + (secondaryChannel?.hashCode() ?: 0)
        result = result * 31 + multiviewPanePlaylistIds.hashCode()
        // A null pick pane index and index 0 both add 0 here, so they share a hash contribution.
        // That is allowed because equals still tells null and 0 apart, and only equal states are
        // required to hash the same.
        result = result * 31 + (multiviewPickPaneIndex?.hashCode() ?: 0)
        result = result * 31 + (multiviewPickPanePlaylistId?.hashCode() ?: 0)
        result = result * 31 + (multiviewPickerReturnPlaylistId?.hashCode() ?: 0)
        result = result * 31 + multiviewPickerReturnMergedBrowse.hashCode()
        result = result * 31 + showOnboarding.hashCode()
        result = result * 31 + onboardingLoaded.hashCode()
        result = result * 31 + showProfilePicker.hashCode()
        result = result * 31 + showAddDialog.hashCode()
        result = result * 31 + addDialogInitialTab.hashCode()
        result = result * 31 + showEditDialog.hashCode()
        // Like the other nullable playlist and channel fields, this uses the element type's own
        // hashCode. It agrees with equals only as far as Playlist keeps its own equals and
        // hashCode consistent.
        result = result * 31 + (editingPlaylist?.hashCode() ?: 0)
        result = result * 31 + showPanelDialog.hashCode()
        result = result * 31 + showEpgGuide.hashCode()
        result = result * 31 + unifiedSearchVisible.hashCode()
        result = result * 31 + unifiedSearchScope.hashCode()
        result = result * 31 + (selectedEpgPreview?.hashCode() ?: 0)
        result = result * 31 + epgGuideOffsetHours.hashCode()
        result = result * 31 + epgGuideViewMode.hashCode()
        result = result * 31 + showSettings.hashCode()
        result = result * 31 + showPlaylistStudio.hashCode()
        result = result * 31 + showPlaylistOrganizer.hashCode()
        result = result * 31 + showFailoverManager.hashCode()
        result = result * 31 + showFailoverImport.hashCode()
        // The raw import text is hashed character by character, so hashing cost grows with the
        // length of the pasted JSON.
        result = result * 31 + failoverImportJson.hashCode()
        result = result * 31 + (failoverImportPreview?.hashCode() ?: 0)
        result = result * 31 + (failoverImportError?.hashCode() ?: 0)
        result = result * 31 + failoverImportReplace.hashCode()
        result = result * 31 + showCommandPalette.hashCode()
        result = result * 31 + hasParentalPin.hashCode()
        result = result * 31 + parentalBlockEnabled.hashCode()
        result = result * 31 + showPinDialog.hashCode()
        result = result * 31 + parentalPinError.hashCode()
        result = result * 31 + showProfilePinDialog.hashCode()
        result = result * 31 + profilePinError.hashCode()
        result = result * 31 + autoSyncOnChange.hashCode()
        result = result * 31 + prefsSyncEnabled.hashCode()
        result = result * 31 + epgBackgroundRefresh.hashCode()
        result = result * 31 + seriesAutoRefresh.hashCode()
        result = result * 31 + playlistSyncNotifyEnabled.hashCode()
        result = result * 31 + epgConflictDetectionEnabled.hashCode()
        result = result * 31 + epgConflictsVisible.hashCode()
        result = result * 31 + (epgConflictsChannel?.hashCode() ?: 0)
        result = result * 31 + epgCompareMode.hashCode()
        result = result * 31 + (epgCompareChannelA?.hashCode() ?: 0)
        result = result * 31 + (epgCompareChannelB?.hashCode() ?: 0)
        result = result * 31 + (epgMappingChannel?.hashCode() ?: 0)
        // By the Map contract, a map hashes as the sum of its entry hashes, each being keyHash xor
        // valueHash. Insertion order does not matter. The nested Set values also sum their element
        // hashes, so reordering names within a set leaves this contribution unchanged.
        result = result * 31 + epgDisplayNameKeysByXmlId.hashCode()
        result = result * 31 + epgUnmappedOnly.hashCode()
        result = result * 31 + epgUnmappedReportVisible.hashCode()
        result = result * 31 + logoCacheEnabled.hashCode()
        // A plain Int, so a TTL of 30 minutes adds 30. The default comes from LocalPreferences and
        // is hashed like any other value.
        result = result * 31 + epgCacheTtlMinutes.hashCode()
        // A Long hashes as (value xor (value ushr 32)).toInt(). An age of 5000 ms adds 5000, and
        // 4294967296 ms (2^32) adds 1.
        result = result * 31 + (epgCacheAgeMs?.hashCode() ?: 0)
        result = result * 31 + appVersion.hashCode()
        // Entity lists hash through each element's hashCode. Equal states hash alike only if every
        // element type keeps equals and hashCode consistent with each other.
        result = result * 31 + profiles.hashCode()
        result = result * 31 + activeProfileId.hashCode()
        result = result * 31 + showProfileWizard.hashCode()
        result = result * 31 + (profileWizardExportPath?.hashCode() ?: 0)
        result = result * 31 + profileAutoBackupEnabled.hashCode()
        result = result * 31 + favorites.hashCode()
        result = result * 31 + recentChannels.hashCode()
        result = result * 31 + smartZapHints.hashCode()
        result = result * 31 + channelPrefs.hashCode()
        result = result * 31 + channelOverrides.hashCode()
        result = result * 31 + groupPrefs.hashCode()
        result = result * 31 + lockedGroups.hashCode()
        result = result * 31 + kidsModeEnabled.hashCode()
        result = result * 31 + kidsAllowedGroups.hashCode()
        // The health map is keyed by String, and its contribution is an order-free sum. Two states
        // holding the same channel-to-status pairs in different insertion order therefore hash the
        // same.
        result = result * 31 + channelHealth.hashCode()
        // Badge text maps are hashed the same way as channelHealth. An empty map contributes 0,
        // unlike an empty list, which contributes 1.
        result = result * 31 + channelQualityBadges.hashCode()
        result = result * 31 + (probeProgress?.hashCode() ?: 0)
        result = result * 31 + (playbackProbeMessage?.hashCode() ?: 0)
        result = result * 31 + (probeSummary?.hashCode() ?: 0)
        result = result * 31 + hiddenBouquets.hashCode()
        result = result * 31 + xtreamCategories.hashCode()
        result = result * 31 + xtreamCategoriesLoading.hashCode()
        result = result * 31 + customGroups.hashCode()
        result = result * 31 + customM3uChannels.hashCode()
        result = result * 31 + showCreateGroupDialog.hashCode()
        result = result * 31 + showAddM3uChannelDialog.hashCode()
        result = result * 31 + showHiddenChannels.hashCode()
        // From here on, the Boolean player and browsing toggles each add either 1231 or 1237.
        // Flipping one of them always changes its contribution by 6 before the later
        // multiplications spread that difference.
        result = result * 31 + resumeLastChannel.hashCode()
        result = result * 31 + bootResumeLastChannelEnabled.hashCode()
        result = result * 31 + lowLatencyHlsEnabled.hashCode()
        result = result * 31 + autoPipOnLeave.hashCode()
        result = result * 31 + playerGesturesEnabled.hashCode()
        result = result * 31 + playerZoomEnabled.hashCode()
        result = result * 31 + volumeZoneGesturesEnabled.hashCode()
        result = result * 31 + showHdrBadge.hashCode()
        result = result * 31 + showPlayerStats.hashCode()
        result = result * 31 + streamQualityOsdEnabled.hashCode()
        result = result * 31 + autoNextEpisodeEnabled.hashCode()
        result = result * 31 + bingeModeEnabled.hashCode()
        result = result * 31 + favoritesQuickBarEnabled.hashCode()
        result = result * 31 + recentChannelsRailEnabled.hashCode()
        result = result * 31 + favoritesOnlyFilter.hashCode()
        result = result * 31 + channelLockSelectionMode.hashCode()
        // From this step on, the fields are folded after the constructor list above ends. Each one
        // must still be a property readable from this class for the expression to compile, and
        // each is hashed under the same null and collection rules.
        result = result * 31 + selectedChannelIdsForLock.hashCode()
        result = result * 31 + (selectedGroupFilter?.hashCode() ?: 0)
        result = result * 31 + streamErrorAutoSkipEnabled.hashCode()
        result = result * 31 + streamErrorAutoSkipSkipLocked.hashCode()
        // Numeric settings such as the auto-skip delay hash to their own value, or through the
        // Long formula if they are Long. In either case a change in seconds always changes this
        // contribution.
        result = result * 31 + streamErrorAutoSkipSeconds.hashCode()
        result = result * 31 + streamFailoverEnabled.hashCode()
        result = result * 31 + failoverAlternatesCount.hashCode()
        result = result * 31 + failoverGroupsCount.hashCode()
        // A nullable notice adds 0 while nothing is shown, so clearing it and showing a notice
        // whose hash is 0 look the same here. equals still separates the two states.
        result = result * 31 + (failoverNotice?.hashCode() ?: 0)
        result = result * 31 + failoverGroups.hashCode()
        result = result * 31 + failoverAlternates.hashCode()
        result = result * 31 + pendingHealthAlternates.hashCode()
        result = result * 31 + pendingHealthGroupMembers.hashCode()
        // Pending offers and conflicts are hashed through their own types. When these are null,
        // which is the usual resting case, they add nothing beyond the multiplication by 31.
        result = result * 31 + (pendingFailoverSyncConflict?.hashCode() ?: 0)
        result = result * 31 + (pendingRemoteHealthSync?.hashCode() ?: 0)
        result = result * 31 + (panelAlternateOffer?.hashCode() ?: 0)
        result = result * 31 + playbackSpeed.hashCode()
        result = result * 31 + osdAutoHideSeconds.hashCode()
        result = result * 31 + (nextEpisodeCountdown?.hashCode() ?: 0)
        result = result * 31 + (bingeSeasonPrompt?.hashCode() ?: 0)
        // The end time of a sleep timer, when set, goes through the Long hash. An unset timer adds
        // 0 at this step.
        result = result * 31 + (sleepTimerEndMs?.hashCode() ?: 0)
        result = result * 31 + (sleepTimerRemainingSec?.hashCode() ?: 0)
        result = result * 31 + (sleepTimerChannelId?.hashCode() ?: 0)
        result = result * 31 + (lastSleepTimerMinutes?.hashCode() ?: 0)
        // Query strings are rehashed on every call. String caches its own hash on the JVM, so
        // repeated calls with the same instance do not rescan the characters.
        result = result * 31 + searchQuery.hashCode()
        result = result * 31 + epgSearchQuery.hashCode()
        result = result * 31 + (selectedEpgGenreFilter?.hashCode() ?: 0)
        result = result * 31 + contentTab.hashCode()
        // Content collections from here through the series fields are hashed in full on each call.
        // Their combined size, and that of the EPG list, sets the cost of one hashCode call.
        result = result * 31 + radioChannels.hashCode()
        result = result * 31 + vodCategories.hashCode()
        result = result * 31 + vodCollections.hashCode()
        result = result * 31 + vodCollectionPath.hashCode()
        result = result * 31 + vodItems.hashCode()
        result = result * 31 + seriesCategories.hashCode()
        result = result * 31 + seriesCollections.hashCode()
        result = result * 31 + seriesCollectionPath.hashCode()
        result = result * 31 + seriesItems.hashCode()
        result = result * 31 + (selectedSeries?.hashCode() ?: 0)
        result = result * 31 + seriesSeasons.hashCode()
        // Progress and bookmark collections hash by content. A List is order-sensitive, and a Map
        // sums its entries. Which rule applies follows from each field's declared type, so
        // changing a List to a Map alters hashes but keeps them consistent with equals.
        result = result * 31 + watchProgress.hashCode()
        result = result * 31 + playbackBookmarks.hashCode()
        result = result * 31 + watchHistory.hashCode()
        result = result * 31 + showQrSetupDialog.hashCode()
        // Pairing values are nullable and add 0 when no pairing is in progress. Starting a pairing
        // changes the hash even when nothing else in the state moves.
        result = result * 31 + (pairingCode?.hashCode() ?: 0)
        result = result * 31 + (setupQrUrl?.hashCode() ?: 0)
        result = result * 31 + (pairingStatus?.hashCode() ?: 0)
        result = result * 31 + (pairingError?.hashCode() ?: 0)
        result = result * 31 + (subtitlePreference?.hashCode() ?: 0)
        result = result * 31 + subtitleOffsetMs.hashCode()
        result = result * 31 + (audioPreference?.hashCode() ?: 0)
        result = result * 31 + rememberChannelAudioEnabled.hashCode()
        result = result * 31 + rememberChannelSubtitleEnabled.hashCode()
        result = result * 31 + epgReminders.hashCode()
        result = result * 31 + epgFavoritePrograms.hashCode()
        result = result * 31 + epgNotes.hashCode()
        result = result * 31 + epgKeywordAlerts.hashCode()
        result = result * 31 + epgReminderTemplates.hashCode()
        result = result * 31 + epgReminderTemplatesAutoApply.hashCode()
        result = result * 31 + epgReminderTemplateCustomPresets.hashCode()
        result = result * 31 + channelNumberInput.hashCode()
        result = result * 31 + checkUpdatesOnStartup.hashCode()
        result = result * 31 + showUpdateDialog.hashCode()
        result = result * 31 + (pendingUpdate?.hashCode() ?: 0)
        result = result * 31 + showAnnouncementDialog.hashCode()
        result = result * 31 + (pendingAnnouncement?.hashCode() ?: 0)
        result = result * 31 + (remoteNowPlaying?.hashCode() ?: 0)
        result = result * 31 + showCatchupPicker.hashCode()
        result = result * 31 + (catchupPickerChannel?.hashCode() ?: 0)
        // The day start is a non-null number, so even its initial value always contributes its own
        // hash rather than 0.
        result = result * 31 + catchupPickerDayStartMs.hashCode()
        result = result * 31 + (showVodPreview?.hashCode() ?: 0)
        result = result * 31 + (selectedVodTmdb?.hashCode() ?: 0)
        result = result * 31 + isLoadingTmdb.hashCode()
        result = result * 31 + (tmdbMessage?.hashCode() ?: 0)
        result = result * 31 + quickSwitchVisible.hashCode()
        result = result * 31 + pipChannelPickerVisible.hashCode()
        result = result * 31 + (latencyCompareChannelA?.hashCode() ?: 0)
        result = result * 31 + showLatencyCompareDialog.hashCode()
        // The merged playlist IDs hash by content, so the same IDs held in a freshly built
        // collection still give the same contribution.
        result = result * 31 + mergedPlaylistIds.hashCode()
        result = result * 31 + mergedBrowseActive.hashCode()
        result = result * 31 + showPlaylistDiff.hashCode()
        result = result * 31 + (playlistDiffIdA?.hashCode() ?: 0)
        result = result * 31 + (playlistDiffIdB?.hashCode() ?: 0)
        result = result * 31 + (playlistDiff?.hashCode() ?: 0)
        result = result * 31 + playlistDiffLoading.hashCode()
        result = result * 31 + (playlistDiffAutoSyncDays?.hashCode() ?: 0)
        result = result * 31 + playlistDiffSyncLog.hashCode()
        // This field is hashed through its own type. Whether its hash tracks its contents depends
        // on that type's own equals and hashCode.
        result = result * 31 + parity.hashCode()
        result = result * 31 + extraMultiViewChannels.hashCode()
        result = result * 31 + multiviewPaneOverlays.hashCode()
        result = result * 31 + multiviewPresets.hashCode()
        result = result * 31 + (defaultMultiviewPresetId?.hashCode() ?: 0)
        result = result * 31 + epgMiniBarEnabled.hashCode()
        result = result * 31 + epgMiniBarZapScope.hashCode()
        result = result * 31 + epgMiniBarSkipLocked.hashCode()
        // The DVR logs and lists are walked in full on each call, so large recording libraries add
        // directly to the cost of hashing the state.
        result = result * 31 + dvrCleanupLog.hashCode()
        result = result * 31 + scheduledRecordings.hashCode()
        result = result * 31 + recordingLibrary.hashCode()
        result = result * 31 + recordingLibraryFilter.hashCode()
        result = result * 31 + recordingLibrarySort.hashCode()
        result = result * 31 + (recordingLibraryChannelFilter?.hashCode() ?: 0)
        result = result * 31 + seriesLinkRules.hashCode()
        result = result * 31 + dvrConflictAutoResolveEnabled.hashCode()
        result = result * 31 + dvrAutoCleanupEnabled.hashCode()
        result = result * 31 + dvrAutoCleanupMaxGb.hashCode()
        result = result * 31 + (dvrCleanupPreview?.hashCode() ?: 0)
        result = result * 31 + dvrCleanupPreviewLoading.hashCode()
        result = result * 31 + (dvrStorageStats?.hashCode() ?: 0)
        result = result * 31 + (pendingRecordingConflict?.hashCode() ?: 0)
        result = result * 31 + showConfirmExit.hashCode()
        result = result * 31 + showExternalPlayerPrompt.hashCode()
        // One-shot request flags, such as exit or locale recreation, are hashed like every other
        // Boolean. Setting and then clearing one returns the hash to its earlier value if nothing
        // else has changed.
        result = result * 31 + exitRequested.hashCode()
        result = result * 31 + localeRecreateRequested.hashCode()
        result = result * 31 + (xtreamConnectionWarning?.hashCode() ?: 0)
        result = result * 31 + showConnectionLimitConfirm.hashCode()
        result = result * 31 + (pendingConnectionLimitChannel?.hashCode() ?: 0)
        result = result * 31 + (connectionLimitSnackMessage?.hashCode() ?: 0)
        result = result * 31 + (epgMappingSnackMessage?.hashCode() ?: 0)
        // Nullable index and path fields close the sequence. To add a new field, append a line in
        // the same result * 31 + hash form, using ?: 0 if the field is nullable, so the new field
        // is folded in as well.
        result = result * 31 + (frameGallerySlideshowIndex?.hashCode() ?: 0)
        result = result * 31 + (frameComparePaths?.hashCode() ?: 0)
        // The returned value can be any Int, negative included, after wrapping. It is meaningful
        // only as a hash: equal states give equal results, while different states may collide.
        return result
    }
}
