/*
 * Hides the on-screen controls after the given number of seconds.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideOsdAfterDelay(effectiveOsdHideSeconds: Int, osdControlsVisible: MutableState<Boolean>) {
    // Zero or negative seconds keep the controls shown instead of hiding them.
    if (effectiveOsdHideSeconds <= 0) {
        osdControlsVisible.value = true
        return
    }
    delay(effectiveOsdHideSeconds * 1000L)
    osdControlsVisible.value = false
}
