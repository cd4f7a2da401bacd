/*
 * Holds the player host and the layer of dialogs and full-screen overlays drawn over the main
 * screen. The player host resolves a playable form of the selected channel. It builds one
 * parameter object that wires each player callback to a view-model method, leaving live-only
 * callbacks null when not playing live. The overlay composable checks state fields one after
 * another and opens each dialog whose flag or pending value is set; most dismiss handlers clear
 * that field through show. The EPG guide and conflicts views derive their time windows and day
 * buckets from one reading of the clock.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obnofen.app.R
import com.obnofen.app.commands.AppCommand
import com.obnofen.app.data.epg.EpgChannelConflict
import com.obnofen.app.data.epg.EpgConflictDetector
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.toAppModel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.playback.canRecord
import com.obnofen.app.ui.EpgGuideViewMode
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.answerPanelAlternateOffer
import com.obnofen.app.ui.captureHealthThumbnail
import com.obnofen.app.ui.onStreamQualityUpdate
import com.obnofen.app.ui.restoreTimeshiftBookmark
import com.obnofen.app.ui.saveTimeshiftBookmark
import com.obnofen.app.ui.throughUdpProxy
import com.obnofen.app.ui.components.CommandPaletteDialog
import com.obnofen.app.ui.components.EpgConflictCalendarDialog
import com.obnofen.app.ui.components.EpgConflictDayDetailDialog
import com.obnofen.app.ui.components.EpgWeekOverview
import com.obnofen.app.ui.components.ProfilePickerSheet
import com.obnofen.app.ui.components.UnifiedSearchHub
import com.obnofen.app.ui.components.UpdateDialog
import com.obnofen.app.ui.components.VodPreviewDialog
import com.obnofen.shared.design.components.EpgGridView
import com.obnofen.shared.design.components.EpgMappingPickerDialog
import com.obnofen.shared.epg.EpgDayMath.DAY_MS
import com.obnofen.shared.epg.EpgMappingOption
import com.obnofen.shared.failover.FailoverGroupTools
import java.text.SimpleDateFormat
import java.util.Locale

/** The programme on now and the one after it. */
internal fun List<EpgProgram>.nowAndNext(nowMs: Long): Pair<EpgProgram?, EpgProgram?> {
    // The current programme is the first in list order whose half-open range holds nowMs. The next
    // is the first whose start is at or after the current one's stop, or at or after nowMs when
    // nothing is on. For example, at 10:30 with 10:00–11:00 and 11:00–12:00, now is the first and
    // next is the second.
    val now = firstOrNull { nowMs in it.startMs until it.stopMs }
    return now to firstOrNull { it.startMs >= (now?.stopMs ?: nowMs) }
}

/** The player over the selected channel, fed from the state and wired to the view model. */
@Composable
internal fun PlayerHost(state: ObnofenUiState, viewModel: ObnofenViewModel, channel: Channel) {
    // The clock is read at composition, so now and next change only when the player host
    // recomposes.
    val (now, next) = viewModel.programsForChannel(channel).nowAndNext(System.currentTimeMillis())
    val live = viewModel.isPlayingLive()
    val catchupProgram = viewModel.playingCatchupProgram()
    // The stream-failure handler from here is passed on only for live playback.
    val (playable, onStreamFailure) = rememberPlayableChannel(viewModel, channel, live)
    val recordingState by viewModel.recordingState.collectAsState()
    // Holds the programme picked from the player for scheduling a recording; null keeps the dialog
    // closed.
    var scheduling by remember { mutableStateOf<EpgProgram?>(null) }
    // Nothing is drawn until a playable channel exists. The state reads and remember above still
    // run first on every composition.
    if (playable == null) return
    // The stream URL goes through the UDP proxy. Digit input and stream-failure handling become
    // null unless live, and timeshift needs both live and catchup support. The current EPG prefers
    // the catchup programme and hides the next one during catchup. Progress goes to the recording
    // callback when a recording plays. The speed button steps to LocalStore.nextPlaybackSpeed of
    // the current speed. Bookmarks are offered only during catchup or when the channel id matches
    // a VOD item.
    val params = MultiViewPrimaryPlayerParams(
        channel = playable.channel.copy(streamUrl = viewModel.throughUdpProxy(playable.channel.streamUrl)), resumePositionMs = playable.resumePositionMs, playlistId = state.selectedPlaylist?.id,
        savedSubtitlePreference = state.subtitlePreference, onSubtitlePreferenceChange = viewModel::setSubtitlePreference,
        subtitleOffsetMs = state.subtitleOffsetMs, onSubtitleOffsetChange = viewModel::setSubtitleOffsetMs, onAudioOffsetChange = viewModel::setAudioOffsetMs,
        savedAudioPreference = state.audioPreference, onAudioPreferenceChange = viewModel::setAudioPreference,
        rememberChannelAudioEnabled = state.rememberChannelAudioEnabled,
        rememberChannelSubtitleEnabled = state.rememberChannelSubtitleEnabled,
        onProgressUpdate = if (viewModel.isPlayingRecording()) viewModel.recordingProgressCallback() else viewModel.playerProgressCallback(),
        onChannelUp = { viewModel.zapChannel(1) }, onChannelDown = { viewModel.zapChannel(-1) },
        channelNumberInput = state.channelNumberInput.orEmpty(), onDigitInput = viewModel::addChannelDigit.takeIf { live },
        onClearChannelInput = viewModel::clearChannelNumber, onTuneToChannelNumber = rememberTuneToChannelNumber(viewModel), onStreamFailure = onStreamFailure.takeIf { live }, isLive = live,
        isCatchup = catchupProgram != null, isTimeshift = viewModel.isPlayingTimeshift(),
        supportsTimeshift = live && viewModel.supportsCatchup(channel), supportsCatchup = viewModel.supportsCatchup(channel),
        onOpenCatchupPicker = { viewModel.openCatchupPicker(channel) },
        onLivePaused = null, onLiveResumed = null, onPauseWithinBuffer = null, onResumeFromBuffer = null,
        onRequestTimeshift = { viewModel.requestTimeshift(channel, it) }, onReturnToLive = { viewModel.returnToLive(channel) },
        failoverNotice = state.failoverNotice,
        playbackProbeMessage = state.playbackProbeMessage, currentEpg = catchupProgram ?: now, nextEpg = next.takeIf { catchupProgram == null },
        recordingState = recordingState, onStartRecording = { viewModel.startRecordingNow(channel) }, onStopRecording = viewModel::stopRecordingNow,
        lowLatencyHlsEnabled = state.lowLatencyHlsEnabled, showHdrBadge = state.showHdrBadge,
        showPlayerStats = state.showPlayerStats, streamQualityOsdEnabled = state.streamQualityOsdEnabled,
        onPlaybackEnded = viewModel::onEpisodeEnded, nextEpisodeCountdownSec = state.nextEpisodeCountdown?.secondsRemaining,
        onCancelNextEpisode = viewModel::cancelNextEpisode, bingeSeasonNumber = state.bingeSeasonPrompt?.seasonNumber,
        onConfirmBingeNextSeason = viewModel::confirmBingeNextSeason, onDismissBingeSeasonPrompt = viewModel::dismissBingeSeasonPrompt,
        sleepTimerRemainingSec = state.sleepTimerRemainingSec, onStartSleepTimer = viewModel::startSleepTimer,
        onCancelSleepTimer = viewModel::cancelSleepTimer, playbackSpeed = state.playbackSpeed,
        osdAutoHideSeconds = state.osdAutoHideSeconds,
        onPlaybackSpeedChange = { viewModel.setPlaybackSpeed(LocalStore.nextPlaybackSpeed(state.playbackSpeed)) },
        catchupDownloadState = viewModel.catchupDownloads.state.collectAsState().value,
        onCatchupDownload = { viewModel.downloadCatchup(channel, catchupProgram ?: now) }, onCancelCatchupDownload = viewModel.catchupDownloads::cancel,
        onStreamQualityUpdate = { w, h, fps -> viewModel.onStreamQualityUpdate(channel, w, h, fps) },
        onHealthThumbnailCapture = { view -> viewModel.captureHealthThumbnail(channel, view) },
        onTimeshiftBookmark = { viewModel.saveTimeshiftBookmark(channel, it) },
        onAddBookmark = { position: Long, duration: Long -> viewModel.addPlaybackBookmark(channel, catchupProgram, position, duration) }
            .takeIf { catchupProgram != null || state.vodItems.any { it.id == channel.id } },
        restoreTimeshiftBookmark = { viewModel.restoreTimeshiftBookmark(channel) },
        panelAlternateOffer = state.panelAlternateOffer, onAnswerAlternateOffer = viewModel::answerPanelAlternateOffer,
        playerGesturesEnabled = state.playerGesturesEnabled, volumeZoneGesturesEnabled = state.volumeZoneGesturesEnabled, playerZoomEnabled = state.playerZoomEnabled,
    )
    // The next-episode countdown effect runs alongside the player whenever it is composed.
    NextEpisodeCountdownEffect(state.nextEpisodeCountdown, viewModel)
    // The auto-skip zaps forward one channel with the skip-locked setting. The reminder and
    // scheduling actions are null when there is no next or current programme.
    PlayerScreen(
        params, state.parity, state.streamErrorAutoSkipEnabled, state.streamErrorAutoSkipSeconds,
        onStreamErrorAutoSkip = { viewModel.zapChannel(1, state.streamErrorAutoSkipSkipLocked) }, onBack = viewModel::navigateBack,
        epgMiniBarEnabled = state.epgMiniBarEnabled,
        isFavorite = state.favorites.any { it.channelId == channel.id },
        onToggleFavorite = { viewModel.toggleFavorite(channel) },
        onSetEpgReminder = next?.let { program -> { viewModel.addEpgReminder(channel, program) } },
        onScheduleProgramRecording = now?.let { program -> { scheduling = program } },
        onCaptureFrame = captureFrameAction(viewModel),
    )
    // Closing the schedule dialog clears the chosen programme, which removes the dialog on the
    // next composition.
    scheduling?.let { ScheduleProgramDialog(channel, it, viewModel) { scheduling = null } }
}

/** Every screen, dialog and overlay that the state opens over the main screen (phone and TV). */
@Composable
internal fun ObnofenOverlays(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Dismissing only clears the dialog flag; the pending update stays in the state.
    val dismissUpdate = { viewModel.show { it.copy(showUpdateDialog = false) } }
    ProfilePickerSheet(state, viewModel)
    ProfileParentalOverlays(state, viewModel)
    if (state.showOnboarding) OnboardingDialog(viewModel)
    if (state.showAddDialog) AddPlaylistDialog(state.addDialogInitialTab, viewModel)
    // The edit dialog needs both the flag and a playlist; either alone shows nothing.
    state.editingPlaylist?.takeIf { state.showEditDialog }?.let { EditPlaylistDialog(it, viewModel) }
    if (state.showPanelDialog) PanelDialog(state.panelUrl, state.panelToken, viewModel)
    if (state.showCommandPalette) CommandPaletteDialog(AppCommand.forViewModel(viewModel), { viewModel.show { it.copy(showCommandPalette = false) } })
    // The search hub is always composed and told whether it is visible. Dismissing also clears the
    // query, so the next open starts from an empty initial query.
    UnifiedSearchHub(
        visible = state.unifiedSearchVisible,
        onDismiss = { viewModel.show { it.copy(unifiedSearchVisible = false, searchQuery = "") } },
        viewModel = viewModel,
        selectedScope = state.unifiedSearchScope,
        onScopeChange = { scope -> viewModel.show { it.copy(unifiedSearchScope = scope) } },
        showHistory = state.parity.searchShowHistory,
        onResultSelected = { viewModel.openUnifiedSearchResult(it) },
        initialQuery = state.searchQuery,
    )
    // Needs both a pending update and the flag. The download action receives that same update.
    state.pendingUpdate?.takeIf { state.showUpdateDialog }?.let {
        UpdateDialog(it, onDismiss = dismissUpdate, onDownload = { viewModel.downloadUpdate(it) })
    }
    // When TMDB enrichment is off in the parity settings, the dialog receives null instead of an
    // enrich action.
    state.showVodPreview?.let { item ->
        VodPreviewDialog(
            item, state.selectedVodTmdb, state.isLoadingTmdb, state.tmdbMessage,
            onEnrichTmdb = if (state.parity.tmdbEnrichmentEnabled) ({ viewModel.enrichVodTmdb(item) }) else null,
            onPlay = { viewModel.playVod(item) },
            onDismiss = { viewModel.closeVodPreview() },
            onDownload = { viewModel.downloadVod(item) },
        )
    }
    if (state.showPlaylistStudio) PlaylistStudioDialog(state, viewModel)
    // The list is deduplicated by id so indexOf finds one position per channel. Moving the first
    // channel up asks for index -1, which moved rejects, so the order is saved unchanged.
    if (state.showPlaylistOrganizer) {
        val channels = viewModel.visibleChannelGroups().flatMap { it.channels }.distinctBy { it.id }
        PlaylistOrganizerDialog(
            channels = channels,
            onReorderChannels = { from, to -> viewModel.saveChannelOrder(channels.moved(from, to)) },
            onMoveChannelUp = { viewModel.saveChannelOrder(channels.moved(channels.indexOf(it), channels.indexOf(it) - 1)) },
            onMoveChannelDown = { viewModel.saveChannelOrder(channels.moved(channels.indexOf(it), channels.indexOf(it) + 1)) },
            onSelectChannel = viewModel::selectChannel,
            onDismiss = { viewModel.show { it.copy(showPlaylistOrganizer = false) } },
            onRenameChannel = viewModel::renameChannel,
            onHideChannel = { viewModel.setChannelHidden(it, true) },
        )
    }
    // Called on every composition, so its launchers exist before the manager opens. Member names
    // load only while the manager is visible.
    val failoverTransfer = rememberFailoverTransfer(state, viewModel)
    // A blank rename keeps the old name. Move up and down pass index ±1 to FailoverGroupTools. A
    // member missing from the loaded name map, as before the first load ends, falls back to
    // channelDisplayName. Sort-all passes null as the group.
    FailoverManagerDialog(
        visible = state.showFailoverManager,
        groups = state.failoverGroups,
        alternates = state.failoverAlternates,
        selectedChannelAvailable = state.selectedChannel != null,
        onDismiss = { viewModel.show { it.copy(showFailoverManager = false) } },
        onRemoveGroup = { id -> viewModel.editFailoverStore { removeFailoverGroup(id) } },
        onRenameGroup = { id, name -> viewModel.editFailoverGroup(id) { it.copy(name = name.ifBlank { it.name }) } },
        onRemoveAlternate = { playlistId, channelId, url -> viewModel.editFailoverStore { removeChannelAlternate(playlistId, channelId, url) } },
        onRemoveMember = { group, playlistId, channelId -> viewModel.editFailoverGroup(group) { FailoverGroupTools.removeMember(it, playlistId, channelId) } },
        onAddSelectedMember = { viewModel.addSelectedChannelToFailoverGroup(it) },
        onMoveMemberUp = { group, index -> viewModel.editFailoverGroup(group) { FailoverGroupTools.moveMember(it, index, index - 1) } },
        onMoveMemberDown = { group, index -> viewModel.editFailoverGroup(group) { FailoverGroupTools.moveMember(it, index, index + 1) } },
        memberDisplayName = { playlistId, channelId -> failoverTransfer.memberNames["$playlistId|$channelId"] ?: viewModel.channelDisplayName(playlistId, channelId) },
        onExport = failoverTransfer.export,
        onImport = failoverTransfer.import,
        onSortAllByHealth = { viewModel.sortFailoverByHealth(null) },
        onSortGroupByHealth = viewModel::sortFailoverByHealth,
    )
    // The import preview is a separate dialog driven by its own flag, so it can show while the
    // manager stays open.
    if (state.showFailoverImport) FailoverImportDialog(state, viewModel)
    state.pendingFailoverSyncConflict?.let { FailoverSyncConflictDialog(it, viewModel) }
    // Options list every XMLTV id in sorted string order, each with the count of loaded programmes
    // carrying that id.
    state.epgMappingChannel?.let { channel ->
        val options = state.epgDisplayNameKeysByXmlId.keys.sorted().map { id ->
            EpgMappingOption(id, state.epgPrograms.count { it.channelId == id })
        }
        EpgMappingPickerDialog(
            channelName = channel.name,
            currentEpgId = channel.epgId.orEmpty(),
            options = options,
            title = stringResource(R.string.epg_map_picker_title),
            searchPlaceholder = stringResource(R.string.epg_map_search_placeholder),
            currentLabel = stringResource(R.string.epg_current_tvg_id),
            applyLabel = stringResource(R.string.epg_map_apply),
            clearLabel = stringResource(R.string.epg_map_clear),
            cancelLabel = stringResource(R.string.cancel),
            onApply = { viewModel.setChannelEpgId(channel, it) },
            onClear = { viewModel.setChannelEpgId(channel, null) },
            onDismiss = { viewModel.show { it.copy(epgMappingChannel = null) } },
        )
    }
    if (state.epgConflictsVisible) EpgConflictsOverlay(state, viewModel)
    if (state.epgUnmappedReportVisible) EpgUnmappedReportDialog(state, viewModel)
    if (state.showEpgGuide) EpgGuideOverlay(state, viewModel)
    // The programme details open only when previews are enabled in the parity settings, even if a
    // preview is selected.
    state.selectedEpgPreview?.takeIf { state.parity.previewEnabled }?.let { EpgProgramDetailsDialog(it, state, viewModel) }
    state.pendingRecordingConflict?.let { RecordingConflictDialog(it, viewModel) }
    // Both paths come from one pair in the state. Clearing the pair closes the comparison.
    state.frameComparePaths?.let { (left, right) ->
        val close = { viewModel.show { it.copy(frameComparePaths = null) } }
        FullScreen(close) { FrameGalleryCompareScreen(left, right, close) }
    }
    if (state.showPlaylistDiff) FullScreen(viewModel::closePlaylistDiff) { PlaylistDiffScreen(state, viewModel) }
    if (state.showProfileWizard) {
        val close = { viewModel.show { it.copy(showProfileWizard = false) } }
        FullScreen(close) { ProfileWizardScreen(state, viewModel, close) }
    }
    if (state.showSettings) FullScreen(viewModel::closeSettings) { SettingsScreen(state, viewModel) }
    if (state.pipChannelPickerVisible) PipChannelPicker(viewModel)
    ViewingOverlays(state, viewModel)
}

/**
 * Turning off the platform default width lets the surface fill the screen. backgroundAlpha below 1
 * lets what is underneath show through, as the EPG guide does.
 */
@Composable
internal fun FullScreen(onDismiss: () -> Unit, backgroundAlpha: Float = 1f, content: @Composable () -> Unit) {
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.surface.copy(alpha = backgroundAlpha),
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) { content() }
    }
}

/** The EPG guide: the grid of the visible channels, or one channel's week. */
@Composable
private fun EpgGuideOverlay(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Read once while the guide is open, so a recomposition doesn't scroll the grid back to now.
    val nowMs = remember { System.currentTimeMillis() }
    // Flattened again on each composition, so the guide follows changes to the visible channels.
    val channels = viewModel.visibleChannelGroups().flatMap { it.channels }
    // Gives the guide's key-handling modifier, the focused channel and programme, and the
    // horizontal scroll state. Its close callback hides the guide.
    val guideKeys = rememberEpgGuideKeys(state, viewModel, channels, nowMs) { viewModel.show { it.copy(showEpgGuide = false) } }
    var scheduling by remember { mutableStateOf<Pair<Channel, EpgProgram>?>(null) }
    FullScreen({ viewModel.show { it.copy(showEpgGuide = false) } }, state.parity.uiTransparencyAlpha()) {
        Column(guideKeys.modifier) {
            // Switches between week and grid. The label names the mode the button switches to.
            TextButton({ viewModel.show { it.copy(epgGuideViewMode = if (it.epgGuideViewMode == EpgGuideViewMode.WEEK) EpgGuideViewMode.GRID else EpgGuideViewMode.WEEK) } }) {
                Text(stringResource(if (state.epgGuideViewMode == EpgGuideViewMode.WEEK) R.string.epg_guide else R.string.epg_week_overview))
            }
            // The selected channel, else the first visible one. With no channels it is null, which
            // hides the mapping and export buttons and the week view.
            val weekChannel = state.selectedChannel ?: channels.firstOrNull()
            weekChannel?.let { channel ->
                TextButton({ viewModel.openEpgMapping(channel) }) { Text(stringResource(R.string.epg_map_channel)) }
                EpgIcalExportButton(viewModel, channel)
            }
            EpgGenreFilterRow(state, viewModel)
            // The EPG preview's channel and programme take precedence over the guide's focused
            // pair. The button shows only when that channel can record.
            val recordable = state.selectedEpgPreview?.let { it.channel to it.program }
                ?: guideKeys.channel?.let { channel -> guideKeys.program?.let { channel to it } }
            recordable?.takeIf { it.first.canRecord() }?.let { target ->
                TextButton({ scheduling = target }) { Text(stringResource(R.string.dvr_schedule_program)) }
            }
            scheduling?.let { (channel, program) -> ScheduleProgramDialog(channel, program, viewModel) { scheduling = null } }
            // Week mode without a channel falls through to the grid.
            if (state.epgGuideViewMode == EpgGuideViewMode.WEEK && weekChannel != null) {
                EpgWeekOverview(
                    weekChannel, viewModel.programsForChannel(weekChannel).ofGenre(state.selectedEpgGenreFilter), mondayStartMs(nowMs), nowMs, viewModel, state.selectedEpgPreview,
                )
            } else {
                // The window starts at now rounded down to a multiple of 30 minutes of epoch time,
                // plus the hour offset, and spans three hours. For example, 10:47 rounds to 10:30,
                // and an offset of 2 gives 12:30 to 15:30.
                val start = nowMs - nowMs % (30 * 60 * 1000L) + state.epgGuideOffsetHours * 3_600_000L
                // The grid draws a window of rows: the one that holds the guide's selected channel.
                val rows = state.parity.guideRowCountClamped()
                // A focused channel not in the list counts as row 0.
                val selected = channels.indexOfFirst { it.id == guideKeys.channel?.id }.coerceAtLeast(0)
                // Rows are paged by the row count, capped so the last page stays full. For
                // example, with 10 rows and 25 channels, the selected index 23 gives 20, capped to
                // 15. With fewer channels than rows it is 0.
                val firstRow = (selected / rows * rows).coerceAtMost((channels.size - rows).coerceAtLeast(0))
                // Clicks return a shared-model channel, so it is matched back to the app channel
                // by id before tuning.
                EpgGridView(
                    channels = channels.drop(firstRow).map { it.toSharedModel() },
                    programs = state.epgPrograms.ofGenre(state.selectedEpgGenreFilter).map { it.toSharedModel() },
                    windowStartMs = start,
                    windowStopMs = start + 3 * 3_600_000L,
                    rowCount = rows,
                    nowMs = nowMs,
                    playingChannelId = state.selectedChannel?.id,
                    selectedChannelId = guideKeys.channel?.id, selectedProgramStartMs = guideKeys.program?.startMs,
                    horizontalScrollState = guideKeys.scrollState,
                    onProgramClick = { program, channel ->
                        channels.firstOrNull { it.id == channel.id }?.let { viewModel.tuneEpgProgram(it, program.toAppModel()) }
                    },
                )
            }
        }
    }
}

/** The week's EPG conflicts of the chosen channel, by day; a day opens its conflicts. */
@Composable
private fun EpgConflictsOverlay(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // The clock and the Monday week start are read on every composition.
    val nowMs = System.currentTimeMillis()
    val weekStartMs = mondayStartMs(nowMs)
    // One chosen channel, or every visible channel when none is chosen.
    val channels = state.epgConflictsChannel?.let { listOf(it) } ?: viewModel.visibleChannelGroups().flatMap { it.channels }
    // Overlaps are recomputed only when the channel list or the loaded programmes change.
    val conflicts = remember(channels, state.epgPrograms) {
        channels.flatMap { channel ->
            EpgConflictDetector.detectOverlaps(viewModel.programsForChannel(channel)).map {
                EpgChannelConflict(channel.id, channel.name, it.first, it.second)
            }
        }
    }
    var dayMs by remember { mutableStateOf<Long?>(null) }
    EpgConflictCalendarDialog(
        weekStartMs = weekStartMs,
        conflictCounts = conflicts.groupingBy { weekStartMs + Math.floorDiv(it.first.startMs - weekStartMs, DAY_MS) * DAY_MS }.eachCount(),
        onDayClick = { dayMs = it },
        onDismiss = { viewModel.show { it.copy(epgConflictsVisible = false, epgConflictsChannel = null) } },
    )
    // The chosen day lists conflicts whose first programme starts within that day's 24-hour range.
    dayMs?.let { day ->
        EpgConflictDayDetailDialog(
            dayStartMs = day,
            conflicts = conflicts.filter { it.first.startMs in day until day + DAY_MS },
            timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault()),
            onDismiss = { dayMs = null },
        )
    }
}

/** The list with the item at [from] moved to [to]; out-of-range moves leave it as it is. */
private fun <T> List<T>.moved(from: Int, to: Int): List<T> {
    // The same list comes back when either index is out of range, so callers may pass index ±1 at
    // the ends.
    if (from !in indices || to !in indices) return this
    // Removing first and then inserting at to puts the item at index to in the result. For
    // example, [A,B,C,D] with 0 to 2 gives [B,C,A,D].
    return toMutableList().apply { add(to, removeAt(from)) }
}
