package com.obnofen.app.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import com.obnofen.app.playback.PlayerTrackOption
import com.obnofen.app.playback.TrackSelectionHelper
import com.obnofen.app.playback.VideoFormatHelper

/** Failures closer together than this count as one, so an auto-retry burst reports once. */
private const val STREAM_FAILURE_DEBOUNCE_MS = 10_000L

/** Re-reads the player's audio and subtitle tracks and whether subtitles are switched off. */
internal fun refreshTrackState(
    audioTracks: MutableState<List<PlayerTrackOption>>,
    subtitleTracks: MutableState<List<PlayerTrackOption>>,
    subtitlesOffSelected: MutableState<Boolean>,
    player: Player,
) {
    audioTracks.value = TrackSelectionHelper.audioTracks(player.currentTracks)
    subtitleTracks.value = TrackSelectionHelper.subtitleTracks(player.currentTracks)
    subtitlesOffSelected.value = TrackSelectionHelper.areSubtitlesDisabled(player.trackSelectionParameters)
}

/** Re-reads whether the stream has video and whether that video is HDR. */
internal fun refreshHdrState(
    hasVideoStream: MutableState<Boolean>,
    isHdrStream: MutableState<Boolean>,
    player: Player,
) {
    hasVideoStream.value = VideoFormatHelper.hasVideoTrack(player.currentTracks)
    isHdrStream.value = VideoFormatHelper.isHdrStream(player.currentTracks, player.videoSize)
}

/** Shows the OSD controls and restarts their auto-hide countdown. */
internal fun bumpOsdControlsVisibility(osdControlsVisible: MutableState<Boolean>, osdControlsHideToken: MutableIntState) {
    osdControlsVisible.value = true
    osdControlsHideToken.intValue++
}

/** Preference key of the selected audio track, or null when none is selected. */
internal fun selectedAudioPreferenceKey(audioTracks: List<PlayerTrackOption>): String? =
    audioTracks.firstOrNull { it.isSelected }?.preferenceKey()

/** Reports a stream failure unless one was reported within the debounce window. */
internal fun (() -> Unit).debouncedStreamFailure(lastStreamFailureAtMs: MutableLongState) {
    val now = System.currentTimeMillis()
    if (lastStreamFailureAtMs.longValue != 0L && now - lastStreamFailureAtMs.longValue < STREAM_FAILURE_DEBOUNCE_MS) return
    lastStreamFailureAtMs.longValue = now
    invoke()
}

/** The activity behind a (possibly wrapped) context, or null. */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
