/*
 * Returns the player's UI state to its starting values for a new stream. It cancels a pending
 * auto-skip job, zeroes retries, closes pickers and the audio switch, and forgets the applied
 * preference keys.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obnofen.shared.settings.AppParitySettings
import kotlinx.coroutines.Job

internal fun resetPlayerState(
    parity: AppParitySettings,
    showSwitchBlackout: MutableState<Boolean>,
    streamErrorAutoSkipJob: MutableState<Job?>,
    retryCount: MutableIntState,
    showTrackPicker: MutableState<Boolean>,
    showAudioQuickSwitch: MutableState<Boolean>,
    audioQuickSwitchExpanded: MutableState<Boolean>,
    lastAudioQuickSwitchKey: MutableState<String?>,
    lastAppliedSubtitlePrefKey: MutableState<String?>,
    lastAppliedAudioPrefKey: MutableState<String?>,
    isPlaying: MutableState<Boolean>,
    showTimeshiftPrompt: MutableState<Boolean>,
    isHdrContent: MutableState<Boolean>,
    hasVideoTrack: MutableState<Boolean>,
) {
    // The blackout is only raised here, never cleared, so with the setting off it keeps its
    // current value.
    if (parity.showBlackScreenOnSwitch) {
        showSwitchBlackout.value = true
    }
    // The job is cancelled before its reference is dropped so it cannot still run later.
    streamErrorAutoSkipJob.value?.cancel()
    streamErrorAutoSkipJob.value = null
    retryCount.intValue = 0
    showTrackPicker.value = false
    showAudioQuickSwitch.value = false
    audioQuickSwitchExpanded.value = false
    // A null key makes syncAudioQuickSwitch treat the next track list as a first state and show
    // the switch.
    lastAudioQuickSwitchKey.value = null
    lastAppliedSubtitlePrefKey.value = null
    lastAppliedAudioPrefKey.value = null
    isPlaying.value = true
    showTimeshiftPrompt.value = false
    isHdrContent.value = false
    hasVideoTrack.value = false
}
