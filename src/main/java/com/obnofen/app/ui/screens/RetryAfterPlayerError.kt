/*
 * Waits, clears the player error, reports the failure through the debounced callback, then bumps
 * the retry trigger and clears the auto-retry flag.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun retryAfterPlayerError(
    onStreamFailure: (() -> Unit)?,
    playerError: MutableState<String?>,
    lastStreamFailureAtMs: MutableLongState,
    retryTrigger: MutableIntState,
    isAutoRetrying: MutableState<Boolean>,
) {
    // Wait before clearing the error and triggering a new playback attempt.
    delay(2000L)
    playerError.value = null
    onStreamFailure?.debouncedStreamFailure(lastStreamFailureAtMs)
    // With a callback, the retry fires 2.5 s after the call; without one, it fires after 2 s.
    if (onStreamFailure != null) {
        delay(500L)
    }
    retryTrigger.intValue++
    isAutoRetrying.value = false
}
