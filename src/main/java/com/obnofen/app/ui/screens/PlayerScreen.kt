/*
 * Builds the full-screen player. It binds a MediaController to PlaybackService and layers the
 * video, error and retry box, OSD bars, overlays and dialogs in one Box. Until the asynchronous
 * controller build completes, controller is null and every controller effect returns a no-op
 * disposable. One effect keyed on controller, channel id, stream URL and retryTrigger loads and
 * starts the media item, so incrementing retryTrigger reloads the stream. A PlayerScreenListener
 * receives most of the remembered holders and writes tracks, errors, retry counts and playing
 * state back into them, which the UI then reads.
 */
package com.obnofen.app.ui.screens

import android.content.ComponentName
import android.content.res.Configuration
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.media3.cast.CastPlayer
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.media3.ui.PlayerView
import com.obnofen.app.R
import com.obnofen.app.cast.CastManager
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.playback.PlayerTrackOption
import com.obnofen.app.playback.TrackSelectionHelper
import com.obnofen.app.playback.buildChannelMediaItem
import com.obnofen.app.playback.buildChannelMediaMetadata
import com.obnofen.app.ui.components.AudioQuickSwitchOverlay
import com.obnofen.app.ui.components.CatchupTimelineBar
import com.obnofen.app.ui.components.EpgMiniBar
import com.obnofen.app.ui.components.PlayerStatsOverlay
import com.obnofen.app.ui.components.PlayerZoomPanOverlay
import com.obnofen.app.ui.components.SleepTimerBadge
import com.obnofen.app.ui.components.SleepTimerCancelDialog
import com.obnofen.app.ui.components.SleepTimerChannelQuickAction
import com.obnofen.app.ui.components.StreamQualityOverlay
import com.obnofen.shared.settings.AppParitySettings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * The player: a Media3 controller bound to [PlaybackService] plays [params]'s channel, with the
 * OSD (title, EPG mini bar, catch-up timeline, sleep timer), the track and stats overlays, auto-retry
 * on errors and stream-error auto-skip. A tap shows the OSD again.
 */
@Composable
fun PlayerScreen(
    params: MultiViewPrimaryPlayerParams,
    parity: AppParitySettings,
    streamErrorAutoSkipEnabled: Boolean,
    streamErrorAutoSkipSeconds: Int,
    onStreamErrorAutoSkip: ((String) -> Unit)?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    epgMiniBarEnabled: Boolean = true,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    onSetEpgReminder: (() -> Unit)? = null,
    onScheduleProgramRecording: (() -> Unit)? = null,
    onCaptureFrame: ((PlayerView) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Only the type bits of uiMode are compared, so night-mode bits do not affect the TV check.
    val isTv = LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    val scope = rememberCoroutineScope()
    // Stays null until the session future completes, or for good if it fails.
    val mediaController = remember { mutableStateOf<MediaController?>(null) }
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }
    val castPlayer = remember { mutableStateOf<CastPlayer?>(null) }
    val isCasting = remember { mutableStateOf(false) }
    val audioTracks = remember { mutableStateOf(emptyList<PlayerTrackOption>()) }
    val subtitleTracks = remember { mutableStateOf(emptyList<PlayerTrackOption>()) }
    val subtitlesOffSelected = remember { mutableStateOf(false) }
    val hasVideoStream = remember { mutableStateOf(false) }
    val isHdrStream = remember { mutableStateOf(false) }
    val appliedSubtitlePreference = remember { mutableStateOf<String?>(null) }
    val appliedAudioPreference = remember { mutableStateOf<String?>(null) }
    val autoRetryAttempts = remember { mutableIntStateOf(0) }
    val isAutoRetrying = remember { mutableStateOf(false) }
    val playerError = remember { mutableStateOf<String?>(null) }
    val lastStreamFailureAtMs = remember { mutableLongStateOf(0L) }
    // Each increment re-runs the loading effect below, which reloads the same channel.
    val retryTrigger = remember { mutableIntStateOf(0) }
    val streamErrorAutoSkipJob = remember { mutableStateOf<Job?>(null) }
    val showSwitchBlackout = remember { mutableStateOf(false) }
    // Starts true, so the pause-time effect records nothing on the first composition.
    val isPlaying = remember { mutableStateOf(true) }
    val showTrackPicker = remember { mutableStateOf(false) }
    val showAudioQuickSwitch = remember { mutableStateOf(false) }
    val audioQuickSwitchExpanded = remember { mutableStateOf(false) }
    val lastAudioQuickSwitchKey = remember { mutableStateOf<String?>(null) }
    val audioQuickSwitchHideToken = remember { mutableIntStateOf(0) }
    val showTimeshiftPrompt = remember { mutableStateOf(false) }
    val osdControlsVisible = remember { mutableStateOf(true) }
    val osdControlsHideToken = remember { mutableIntStateOf(0) }
    val loopPointAms = remember { mutableStateOf<Long?>(null) }
    val loopPointBms = remember { mutableStateOf<Long?>(null) }
    val loopAbEnabled = remember { mutableStateOf(false) }
    var showSleepCancel by remember { mutableStateOf(false) }
    val genericError = stringResource(R.string.error_generic)
    // Read once per composition. Setting mediaController triggers a recomposition with the new
    // value.
    val controller = mediaController.value
    // The same holder is passed to playerRemoteKeys and PlayerHelperLayer, so both share one focus
    // requester.
    val helpers = remember { PlayerHelperState() }
    val gestureFeedback = remember { mutableStateOf<String?>(null) }

    // Runs once for the screen's lifetime.
    LaunchedEffect(Unit) { initCastPlayer(isTv, context, castPlayer) }
    // Keyed on the cast player, so a new instance disposes the previous setup before building its
    // own.
    DisposableEffect(castPlayer.value) {
        val remote = castPlayer.value ?: return@DisposableEffect RemoteSetupNoOpDisposable()
        RemotePlayerDisposable(remote)
    }
    // Registers a casting listener only once a cast player exists, mirroring the casting state
    // into isCasting.
    DisposableEffect(castPlayer.value) {
        if (castPlayer.value == null) return@DisposableEffect CastListenerNoOpDisposable()
        val listener: (Boolean) -> Unit = { isCasting.value = it }
        CastManager.addCastingListener(listener)
        CastListenerDisposable(listener)
    }
    // Builds the controller once. The result is set on the main executor, and a failed future
    // leaves the controller null instead of throwing. The disposable gets both references to
    // release.
    DisposableEffect(Unit) {
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener({ mediaController.value = runCatching { future.get() }.getOrNull() }, ContextCompat.getMainExecutor(context))
        PlaybackServiceDisposable(context, playerViewRef, mediaController)
    }
    // Runs on the first controller and on each channel change, before the load effect below. It
    // clears the per-channel state that the previous stream left.
    DisposableEffect(controller, params.channel.id) {
        if (controller == null) return@DisposableEffect PlaybackNoOpDisposable()
        resetPlayerState(
            parity, showSwitchBlackout, streamErrorAutoSkipJob, autoRetryAttempts, showTrackPicker, showAudioQuickSwitch,
            audioQuickSwitchExpanded, lastAudioQuickSwitchKey, appliedSubtitlePreference, appliedAudioPreference, isPlaying,
            showTimeshiftPrompt, isHdrStream, hasVideoStream,
        )
        PlaybackPositionDisposable(controller, params.onProgressUpdate)
    }
    // Reloads on any change of key: a new controller, channel, URL or manual retry. Each run
    // builds its listener with fresh BooleanRef flags, so those flags do not carry across loads.
    DisposableEffect(controller, params.channel.id, params.channel.streamUrl, retryTrigger.intValue) {
        if (controller == null) return@DisposableEffect ControllerNoOpDisposable()
        controller.setMediaItem(
            buildChannelMediaItem(
                params.channel,
                buildChannelMediaMetadata(params.channel),
                isLive = params.isLive,
                isLowLatency = params.lowLatencyHlsEnabled,
            ),
        )
        // Muting is a volume of 0; any unmuted load starts at full volume.
        controller.volume = if (params.audioMuted) 0f else 1f
        controller.prepare()
        controller.play()
        // onStreamFailure is passed twice: once as given, possibly null, and once with an empty
        // lambda in place of null.
        val listener = PlayerScreenListener(
            controller, params.savedSubtitlePreference, params.savedAudioPreference, audioTracks, subtitleTracks,
            subtitlesOffSelected, hasVideoStream, isHdrStream, appliedSubtitlePreference, appliedAudioPreference, params.isLive,
            parity, context, playerViewRef, isCasting, scope, params.onStreamFailure, genericError,
            streamErrorAutoSkipEnabled, onStreamErrorAutoSkip, params.channel, autoRetryAttempts, isAutoRetrying,
            params.onStreamFailure ?: {}, playerError, lastStreamFailureAtMs, retryTrigger, streamErrorAutoSkipJob,
            streamErrorAutoSkipSeconds, Ref.BooleanRef(), params.onPlaybackEnded, params.resumePositionMs, Ref.BooleanRef(),
            showSwitchBlackout, isPlaying,
        )
        controller.addListener(listener)
        // The disposable gets the same controller and listener that were added.
        ControllerListenerDisposable(controller, listener)
    }
    rememberApplyPlaybackSpeed(controller, params.isLive, params.playbackSpeed)
    rememberReportPlaybackProgress(params.onProgressUpdate, controller)
    rememberClearLoopPointsOutsideCatchup(params.isCatchup, loopPointAms, loopPointBms, loopAbEnabled)
    rememberLoopWithinAbPoints(params.isCatchup, controller, loopAbEnabled, loopPointAms, loopPointBms)
    val recordingElapsedSec = rememberRecordingElapsedState(params.recordingState)
    LaunchedEffect(audioTracks.value) {
        syncAudioQuickSwitch(audioTracks.value, showAudioQuickSwitch, audioQuickSwitchExpanded, lastAudioQuickSwitchKey, audioQuickSwitchHideToken)
    }
    LaunchedEffect(audioQuickSwitchHideToken.intValue) { hideAudioQuickSwitchAfterDelay(showAudioQuickSwitch, audioQuickSwitchExpanded, parity.panelsTimeoutSec) }
    // Incrementing the token restarts the delay. With a 5 s timeout, bumps at 0 s and 2 s hide the
    // OSD at 7 s.
    LaunchedEffect(osdControlsHideToken.intValue) { hideOsdAfterDelay(params.osdAutoHideSeconds, osdControlsVisible) }
    LaunchedEffect(params.subtitleOffsetMs) { applySubtitleOffset(params.subtitleOffsetMs) }
    val pausedAtMs = remember { mutableLongStateOf(0L) }
    // Wall-clock time of the last pause. Paused at 1 000 000 ms and confirmed at 1 090 000 ms, the
    // timeshift prompt requests 90 s.
    LaunchedEffect(isPlaying.value) { if (!isPlaying.value) pausedAtMs.longValue = System.currentTimeMillis() }

    // Taps anywhere re-show the OSD. Key handling and drag gestures are chained on the same box,
    // so the focused box also receives the remote keys.
    Box(
        modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable { bumpOsdControlsVisibility(osdControlsVisible, osdControlsHideToken) }
            .playerRemoteKeys(helpers, parity, params, controller)
            .playerGestures(params, controller, gestureFeedback),
    ) {
        // The factory stores the view for frame capture and helpers. update rebinds the controller
        // on every recomposition, and the built-in controls are off because the OSD here replaces
        // them.
        PlayerZoomPanOverlay(params.playerZoomEnabled, params.channel.id, Modifier.fillMaxSize()) {
            AndroidView(
                factory = { PlayerView(it).apply { useController = false; playerViewRef.value = this } },
                update = { it.player = controller },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Drawn over the video while a channel switch is under way.
        if (showSwitchBlackout.value) Box(Modifier.fillMaxSize().background(Color.Black))
        playerError.value?.let { error ->
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(error, color = Color.White)
                // Clears the error and the retry count, then increments the trigger so the load
                // effect runs again.
                Button({ playerError.value = null; autoRetryAttempts.intValue = 0; retryTrigger.intValue++ }) {
                    Text(stringResource(R.string.retry))
                }
            }
        }
        if (osdControlsVisible.value) {
            Row(
                Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back), tint = Color.White) }
                Text(params.channel.name, color = Color.White, modifier = Modifier.weight(1f))
                if (params.recordingState.isRecording) {
                    Icon(Icons.Default.FiberManualRecord, null, tint = Color.Red)
                    Text(formatElapsed(recordingElapsedSec.intValue), color = Color.White)
                }
                params.onStartSleepTimer?.let { SleepTimerChannelQuickAction(onSelect = it) }
                params.onOpenCatchupPicker?.takeIf { params.supportsCatchup }?.let {
                    IconButton(it) { Icon(Icons.Default.History, stringResource(R.string.catchup_archive), tint = Color.White) }
                }
                onCaptureFrame?.let { capture ->
                    IconButton({ playerViewRef.value?.let(capture) }) { Icon(Icons.Default.PhotoCamera, stringResource(R.string.frame_capture), tint = Color.White) }
                }
                params.onAddBookmark?.let { add ->
                    IconButton({
                        // Needs a controller; the toast appears only after the bookmark callback
                        // is called.
                        controller?.let { add(it.currentPosition, it.duration); Toast.makeText(context, R.string.bookmark_saved, Toast.LENGTH_SHORT).show() }
                    }) { Icon(Icons.Default.BookmarkAdd, stringResource(R.string.player_add_bookmark), tint = Color.White) }
                }
            }
            PlayerExtraControls(params, controller, parity.skipBarMs(), onShowTracks = { showTrackPicker.value = true })
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                // The loop points are the controller position at the moment each mark is tapped.
                // Clearing resets both points and turns looping off.
                if (params.isCatchup && controller != null) {
                    CatchupTimelineBar(
                        controller, params.currentEpg,
                        loopPointAms = loopPointAms.value, loopPointBms = loopPointBms.value, loopEnabled = loopAbEnabled.value,
                        onMarkPointA = { loopPointAms.value = controller.currentPosition },
                        onMarkPointB = { loopPointBms.value = controller.currentPosition },
                        onLoopEnabledChange = { loopAbEnabled.value = it },
                        onClearLoop = { loopPointAms.value = null; loopPointBms.value = null; loopAbEnabled.value = false },
                        downloadState = params.catchupDownloadState, onDownload = params.onCatchupDownload, onCancelDownload = params.onCancelCatchupDownload,
                    )
                }
                // A positive step zaps up and any other step zaps down.
                if (epgMiniBarEnabled) EpgMiniBar(
                    params.channel, params.currentEpg, params.nextEpg,
                    onClick = { bumpOsdControlsVisibility(osdControlsVisible, osdControlsHideToken) },
                    onZapChannel = { step -> if (step > 0) params.onChannelUp?.invoke() else params.onChannelDown?.invoke() },
                    isFavorite = isFavorite, onToggleFavorite = onToggleFavorite, onSetEpgReminder = onSetEpgReminder, onScheduleProgramRecording = onScheduleProgramRecording,
                    backgroundAlpha = parity.uiTransparencyAlpha(),
                )
            }
        }
        if (params.channelNumberInput.isNotEmpty()) {
            Text(params.channelNumberInput, color = Color.White, style = MaterialTheme.typography.displayMedium, modifier = Modifier.align(Alignment.TopEnd).padding(top = 104.dp, end = 24.dp))
        }
        // The keypad button is hidden on TV and while the OSD is hidden.
        ChannelNumberEntryLayer(params, showKeypadButton = osdControlsVisible.value && !isTv)
        NextEpisodeLayer(params)
        PlayerGestureFeedback(gestureFeedback.value)
        if (parity.overlayClockEnabled) OverlayClock(Modifier.align(Alignment.TopCenter).padding(top = 56.dp))
        params.failoverNotice?.let { Text(it, color = Color.White, modifier = Modifier.align(Alignment.TopCenter).padding(top = 56.dp)) }
        // These overlays read from the controller, so they wait for it.
        if (controller != null) {
            if (params.showPlayerStats) PlayerStatsOverlay(controller, Modifier.align(Alignment.TopEnd).padding(top = 56.dp, end = 8.dp))
            if (params.streamQualityOsdEnabled) StreamQualityOverlay(controller, Modifier.align(Alignment.TopStart).padding(top = 56.dp, start = 8.dp))
            if (showAudioQuickSwitch.value) {
                // Cycling takes the index after the selected track, modulo the count. With 3
                // tracks and index 2 selected, it wraps to 0; with none selected, -1 + 1 picks the
                // first.
                AudioQuickSwitchOverlay(
                    audioTracks = audioTracks.value,
                    expanded = audioQuickSwitchExpanded.value,
                    onExpandedChange = { audioQuickSwitchExpanded.value = it; audioQuickSwitchHideToken.intValue++ },
                    onSelectAudio = { option -> selectAudio(controller, option, params) },
                    onCycleAudio = {
                        val tracks = audioTracks.value
                        val next = tracks[(tracks.indexOfFirst { it.isSelected } + 1) % tracks.size]
                        selectAudio(controller, next, params)
                    },
                    modifier = Modifier.align(Alignment.CenterEnd),
                )
            }
        }
        // A tap on the badge opens the cancel dialog instead of cancelling at once.
        params.sleepTimerRemainingSec?.let { remaining ->
            SleepTimerBadge(remaining, onClick = { showSleepCancel = true }, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp), channelScoped = true)
        }
        // Given the same state holders the listener writes, so helper effects see errors and
        // playing state.
        PlayerHelperLayer(
            helpers, params, parity, controller, isPlaying, showTimeshiftPrompt, osdControlsVisible, osdControlsHideToken, playerError,
            lastStreamFailureAtMs, playerViewRef,
        )
        if (showTrackPicker.value && controller != null) {
            TrackPickerDialog(
                controller, audioTracks.value, subtitleTracks.value,
                onSelectAudio = { selectAudio(controller, it, params) }, onDismiss = { showTrackPicker.value = false },
            )
        }
        // The seconds come from the wall-clock pause time above, truncated by integer division.
        if (showTimeshiftPrompt.value) {
            TimeshiftPromptDialog(
                onConfirm = {
                    showTimeshiftPrompt.value = false
                    params.onRequestTimeshift?.invoke(((System.currentTimeMillis() - pausedAtMs.longValue) / 1000).toInt())
                },
                onDismiss = { showTimeshiftPrompt.value = false },
            )
        }
        if (showSleepCancel) {
            SleepTimerCancelDialog(
                onConfirm = { showSleepCancel = false; params.onCancelSleepTimer?.invoke() },
                onDismiss = { showSleepCancel = false },
            )
        }
    }
}

/**
 * The track is applied first, and then its preference key is reported so a later load can reapply
 * it.
 */
private fun selectAudio(player: Player, option: PlayerTrackOption, params: MultiViewPrimaryPlayerParams) {
    TrackSelectionHelper.selectAudioTrack(player, option)
    params.onAudioPreferenceChange?.invoke(option.preferenceKey())
}

/**
 * Minutes do not wrap at the hour: 125 s gives "02:05" and 3725 s gives "62:05".
 */
private fun formatElapsed(sec: Int): String = "%02d:%02d".format(sec / 60, sec % 60)
