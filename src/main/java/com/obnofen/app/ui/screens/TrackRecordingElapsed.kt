/*
 * Counts whole seconds since the recording started, updating once a second while recording and
 * staying at 0 otherwise.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import com.obnofen.app.playback.StreamRecordingState
import kotlinx.coroutines.delay

@Composable
internal fun rememberRecordingElapsedState(recordingState: StreamRecordingState): MutableIntState {
    var elapsedSec = remember { mutableIntStateOf(0) }
    LaunchedEffect(recordingState) {
        if (!recordingState.isRecording) {
            elapsedSec.intValue = 0
            return@LaunchedEffect
        }
        while (true) {
            val startedAt = recordingState.startedAtMs
            // Each tick takes the time from the wall clock, so delay drift does not add up: 2500
            // ms since the start gives 2, and a start time in the future gives 0.
            elapsedSec.intValue = ((System.currentTimeMillis() - startedAt) / 1000).coerceAtLeast(0).toInt()
            delay(1000)
        }
    }
    return elapsedSec
}
