/*
 * Hides and collapses a visible audio quick switch once the panel timeout passes.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideAudioQuickSwitchAfterDelay(
    showAudioQuickSwitch: MutableState<Boolean>,
    audioQuickSwitchExpanded: MutableState<Boolean>,
    panelsTimeoutSec: Int,
) {
    // Only a visible switch starts the panels' timer.
    if (!showAudioQuickSwitch.value) return
    // Multiplying by 1000L gives a Long, so 5 seconds waits 5000 ms.
    delay(panelsTimeoutSec * 1000L)
    showAudioQuickSwitch.value = false
    audioQuickSwitchExpanded.value = false
}
