/*
 * Decides whether to show the audio quick switch for the current tracks. It shows the switch
 * collapsed the first time, or when the selected track key changes, and increments the hide token
 * on each show. With fewer than two tracks it clears everything.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obnofen.app.playback.PlayerTrackOption

internal fun syncAudioQuickSwitch(
    audioTracks: List<PlayerTrackOption>,
    showAudioQuickSwitch: MutableState<Boolean>,
    audioQuickSwitchExpanded: MutableState<Boolean>,
    lastAudioQuickSwitchKey: MutableState<String?>,
    audioQuickSwitchHideToken: MutableIntState,
) {
    // With one or no track there is nothing to switch between.
    if (audioTracks.size < 2) {
        showAudioQuickSwitch.value = false
        audioQuickSwitchExpanded.value = false
        lastAudioQuickSwitchKey.value = null
        return
    }

    val key = selectedAudioPreferenceKey(audioTracks)
    val isFirstState = lastAudioQuickSwitchKey.value == null
    // Example: stored "a" and new "b" counts as changed, while a stored null counts as a first
    // state.
    val changed = lastAudioQuickSwitchKey.value != null && key != lastAudioQuickSwitchKey.value
    lastAudioQuickSwitchKey.value = key

    if (isFirstState || changed) {
        showAudioQuickSwitch.value = true
        audioQuickSwitchExpanded.value = false
        audioQuickSwitchHideToken.intValue++
    }
}
