/*
 * Maps media controller callbacks onto Compose state holders and shared refs owned by the screen,
 * so the UI recomposes from track, size, error and playback-state events. Track events first
 * refresh the exposed track lists, then apply each saved preference, skipping it while the
 * applied-preference state already equals it. Errors bump a shared attempt counter and hand off to
 * retryAfterPlayerError in the given scope; once the counter reaches three, the error is shown and
 * a live channel may get a delayed auto-skip job. Ref.BooleanRef flags keep the ended report and
 * the resume seek to one run each across repeated state changes.
 */
package com.obnofen.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerView
import com.obnofen.app.data.model.Channel
import com.obnofen.app.playback.DisplayAfr
import com.obnofen.app.playback.PlaybackState
import com.obnofen.app.playback.PlayerTrackOption
import com.obnofen.app.playback.TrackSelectionHelper
import com.obnofen.app.playback.VideoFormatHelper
import com.obnofen.shared.settings.AppParitySettings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [Player.Listener] registered on the [MediaController].
 *
 * Handles:
 * - Audio/subtitle track changes and preference reapplication
 * - Video size changes (AFR frame-rate matching)
 * - Player errors with auto-retry (up to 3 attempts)
 * - Playback state transitions (blackout, ended, resume)
 * - Playing/paused state
 */
class PlayerScreenListener(
    private val controller: MediaController,
    private val savedSubtitlePreference: String?,
    private val savedAudioPreference: String?,
    private val audioTracks: MutableState<List<PlayerTrackOption>>,
    private val subtitleTracks: MutableState<List<PlayerTrackOption>>,
    private val subtitlesOffSelected: MutableState<Boolean>,
    private val hasVideoStream: MutableState<Boolean>,
    private val isHdrStream: MutableState<Boolean>,
    private val appliedSubtitlePreference: MutableState<String?>,
    private val appliedAudioPreference: MutableState<String?>,
    private val isLive: Boolean,
    private val parity: AppParitySettings,
    private val context: Context,
    private val playerViewRef: MutableState<PlayerView?>,
    private val isCasting: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onPlaybackFinalFailure: (() -> Unit)?,
    private val genericErrorMessage: String,
    private val streamErrorAutoSkipEnabled: Boolean,
    private val onStreamErrorAutoSkip: ((String) -> Unit)?,
    private val channel: Channel,
    private val autoRetryAttempts: MutableIntState,
    private val isAutoRetrying: MutableState<Boolean>,
    private val onStreamFailure: () -> Unit,
    private val playerError: MutableState<String?>,
    private val lastStreamFailureAtMs: MutableLongState,
    private val retryTrigger: MutableIntState,
    private val streamErrorAutoSkipJob: MutableState<Job?>,
    private val streamErrorAutoSkipSeconds: Int,
    private val reportedPlaybackEnded: Ref.BooleanRef,
    private val onPlaybackEnded: (() -> Unit)?,
    private val resumePositionMs: Long?,
    private val hasSeekedToResume: Ref.BooleanRef,
    private val showSwitchBlackout: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
) : Player.Listener {

    override fun onTracksChanged(tracks: Tracks) {
        refreshTrackState(audioTracks, subtitleTracks, subtitlesOffSelected, controller)
        refreshHdrState(hasVideoStream, isHdrStream, controller)

        // The subtitle preference is applied only once a subtitle track exists, so a preference
        // saved before tracks load is not marked applied early and is tried again on a later track
        // event.
        val subPref = savedSubtitlePreference
        if (subPref != null &&
            appliedSubtitlePreference.value != subPref &&
            TrackSelectionHelper.subtitleTracks(tracks).isNotEmpty()
        ) {
            TrackSelectionHelper.applySubtitlePreference(controller, subPref)
            appliedSubtitlePreference.value = subPref
            // Refreshes again because applying the preference changes the selection after the
            // refresh at the top of this method.
            refreshTrackState(audioTracks, subtitleTracks, subtitlesOffSelected, controller)
        }

        val audioPref = savedAudioPreference
        // Audio needs more than one track: with a single audio track the preference stays
        // unapplied and the applied state unchanged, so it is retried if a later event brings a
        // second track.
        if (audioPref != null &&
            appliedAudioPreference.value != audioPref &&
            TrackSelectionHelper.audioTracks(tracks).size > 1
        ) {
            TrackSelectionHelper.applyAudioPreference(controller, audioPref)
            appliedAudioPreference.value = audioPref
            refreshTrackState(audioTracks, subtitleTracks, subtitlesOffSelected, controller)
        }
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
        // Takes the off flag from the new parameters before the lists are rebuilt, so the
        // refreshed state matches this change.
        subtitlesOffSelected.value = TrackSelectionHelper.areSubtitlesDisabled(parameters)
        refreshTrackState(audioTracks, subtitleTracks, subtitlesOffSelected, controller)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        refreshHdrState(hasVideoStream, isHdrStream, controller)
        // The size the stream-quality OSD and the quality report read.
        PlaybackState.contentVideoWidth = videoSize.width
        PlaybackState.contentVideoHeight = videoSize.height
        // Live and VOD each have their own AFR switch, and casting disables it, so the local
        // display's frame rate is not changed while video plays elsewhere.
        val afrEnabled = if (isLive) parity.afrEnabledLive else parity.afrEnabledVod
        DisplayAfr.apply(
            activity = context.findActivity(),
            playerView = playerViewRef.value,
            frameRate = VideoFormatHelper.frameRate(controller.currentTracks),
            videoSize = videoSize,
            tracks = controller.currentTracks,
            enabled = afrEnabled && !isCasting.value,
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        // The counter is shared state and is not reset here: values 0, 1 and 2 each start a retry,
        // so the fourth error (counter 3) takes the final-failure branch.
        if (autoRetryAttempts.intValue < 3) {
            autoRetryAttempts.intValue++
            isAutoRetrying.value = true

            scope.launch {
                retryAfterPlayerError(
                    onStreamFailure = onStreamFailure,
                    playerError = playerError,
                    lastStreamFailureAtMs = lastStreamFailureAtMs,
                    retryTrigger = retryTrigger,
                    isAutoRetrying = isAutoRetrying,
                )
            }
        } else {
            isAutoRetrying.value = false
            onPlaybackFinalFailure?.invoke()
            playerError.value = error.localizedMessage ?: genericErrorMessage
            if (streamErrorAutoSkipEnabled && isLive && onStreamErrorAutoSkip != null) {
                // Cancels any pending countdown first, so only one auto-skip job is ever held in
                // this state.
                streamErrorAutoSkipJob.value?.cancel()
                // Captured before the delay, so the callback receives the id of the channel that
                // failed.
                val failedChannelId = channel.id
                streamErrorAutoSkipJob.value = scope.launch {
                    // Seconds become milliseconds, e.g. 5 seconds waits 5_000 ms before skipping.
                    delay(streamErrorAutoSkipSeconds * 1_000L)
                    onStreamErrorAutoSkip.invoke(failedChannelId)
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // The channel-switch blackout is lifted on every transition to ready.
        if (playbackState == Player.STATE_READY) {
            showSwitchBlackout.value = false
        }
        // VOD only, and guarded by the shared flag, so a repeated ended state reports completion
        // just once.
        if (playbackState == Player.STATE_ENDED && !isLive && !reportedPlaybackEnded.element) {
            reportedPlaybackEnded.element = true
            onPlaybackEnded?.invoke()
        }
        // Seeks only on ready, only once and only for a positive position; a null or zero resume
        // position leaves playback where it starts and never sets the flag.
        resumePositionMs?.let { resumeMs ->
            if (playbackState == Player.STATE_READY &&
                !hasSeekedToResume.element &&
                resumeMs > 0L
            ) {
                controller.seekTo(resumeMs)
                hasSeekedToResume.element = true
            }
        }
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        // Mirrors the controller's playing state into Compose state for the UI.
        isPlaying.value = playing
    }
}
