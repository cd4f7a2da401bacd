package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Shows a timeshift prompt after 5 seconds of paused playback on live streams.
 * Exits early (dismissing the prompt) if not live, deferred from live, or already playing.
 */
internal suspend fun checkTimeshiftPrompt(
    isLive: Boolean,
    deferredFromLive: Boolean,
    onResumeFromBuffer: (() -> Unit)?,
    onLiveResumed: (() -> Unit)?,
    onPauseWithinBuffer: (() -> Unit)?,
    supportsTimeshift: Boolean,
    showTimeshiftPrompt: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
) {
    // Outside live playback the prompt is dismissed and no callbacks fire.
    if (!isLive || deferredFromLive) {
        showTimeshiftPrompt.value = false
        return
    }

    if (isPlaying.value) {
        showTimeshiftPrompt.value = false
        onResumeFromBuffer?.invoke()
        onLiveResumed?.invoke()
        return
    }

    // Paused: notify now, then show the prompt only if still paused after 5 seconds and timeshift
    // is supported.
    onPauseWithinBuffer?.invoke()
    delay(5_000)
    if (!isPlaying.value && isLive && supportsTimeshift) {
        showTimeshiftPrompt.value = true
    }
}
