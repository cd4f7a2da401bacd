/*
 * Hides the channel info OSD after a positive timeout, but only if it is showing when called.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideChannelInfoOsdAfterDelay(
    effectiveOsdHideSeconds: Int,
    showChannelInfoOsd: MutableState<Boolean>,
) {
    if (showChannelInfoOsd.value && effectiveOsdHideSeconds > 0) {
        // For example, 5 seconds waits 5000 ms.
        delay(effectiveOsdHideSeconds * 1000L)
        showChannelInfoOsd.value = false
    }
}
