/*
 * Whenever isCatchup is false, this clears both A-B loop points and turns A-B looping off.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun rememberClearLoopPointsOutsideCatchup(
    isCatchup: Boolean,
    loopPointAms: MutableState<Long?>,
    loopPointBms: MutableState<Long?>,
    loopAbEnabled: MutableState<Boolean>,
) {
    // Keyed only on isCatchup, so it runs on first composition and on each change of that flag,
    // not when the points change.
    LaunchedEffect(isCatchup) {
        if (!isCatchup) {
            loopPointAms.value = null
            loopPointBms.value = null
            loopAbEnabled.value = false
        }
    }
}
