package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideAudioQuickSwitchAfterDelay(
    showAudioQuickSwitch: MutableState<Boolean>,
    audioQuickSwitchExpanded: MutableState<Boolean>,
) {
    // Only a visible switch starts the 5 s timer.
    if (!showAudioQuickSwitch.value) return
    delay(5000)
    showAudioQuickSwitch.value = false
    audioQuickSwitchExpanded.value = false
}
