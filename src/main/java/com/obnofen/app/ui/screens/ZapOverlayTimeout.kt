/*
 * Hides the channel info OSD and, for live channels with zapping on, shows the channel overlay,
 * bumps the OSD controls visibility and hides the overlay after the timeout.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun zapOverlayTimeout(
    isLive: Boolean,
    zappingEnabled: Boolean,
    effectiveOsdHideSeconds: Int,
    showChannelInfoOsd: MutableState<Boolean>,
    isInitialChannel: MutableState<Boolean>,
    showChannelOverlay: MutableState<Boolean>,
    osdControlsVisible: MutableState<Boolean>,
    osdControlsHideToken: MutableIntState,
) {
    showChannelInfoOsd.value = false
    if (isLive && zappingEnabled) {
        // The first channel opened does not show the zap overlay.
        if (isInitialChannel.value) {
            // Clearing the flag means only that first call is skipped, and later calls show the
            // overlay.
            isInitialChannel.value = false
        } else {
            showChannelOverlay.value = true
            bumpOsdControlsVisibility(osdControlsVisible, osdControlsHideToken)
            // A zero or negative timeout leaves the overlay shown.
            if (effectiveOsdHideSeconds > 0) {
                delay(effectiveOsdHideSeconds * 1000L)
                showChannelOverlay.value = false
            }
        }
    }
}
