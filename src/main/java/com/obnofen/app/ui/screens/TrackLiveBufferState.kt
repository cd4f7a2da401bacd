/*
 * During live buffer playback, this checks the player every 500 ms and updates two remembered
 * states: the milliseconds buffered behind the live edge and whether the live buffer UI shows. It
 * returns both as a pair. The effect writes these states and the caller reads them.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.media3.common.Player
import com.obnofen.app.playback.bufferedBehindLiveEdgeMs
import com.obnofen.app.playback.canPauseWithinBuffer
import com.obnofen.app.playback.isBehindLiveEdge
import kotlinx.coroutines.delay

@Composable
internal fun rememberTrackLiveBufferState(
    liveBufferPlayback: Boolean,
    activePlayer: Player?,
): Pair<MutableLongState, MutableState<Boolean>> {
    var bufferBehindMs = remember { mutableLongStateOf(0L) }
    var showLiveBufferUi = remember { mutableStateOf(false) }
    LaunchedEffect(liveBufferPlayback, activePlayer) {
        // When live buffer playback is off, both states reset to their defaults right away and the
        // effect ends without polling.
        if (!liveBufferPlayback) {
            bufferBehindMs.longValue = 0L
            showLiveBufferUi.value = false
            return@LaunchedEffect
        }
        while (true) {
            val player = activePlayer
            if (player != null && player.canPauseWithinBuffer()) {
                bufferBehindMs.longValue = player.bufferedBehindLiveEdgeMs()
                // The UI shows when playback is paused or behind the live edge, so a player that
                // is playing at the edge hides it.
                val pausedOrBehind = !player.isPlaying || player.isBehindLiveEdge()
                showLiveBufferUi.value = pausedOrBehind
            } else {
                bufferBehindMs.longValue = 0L
                showLiveBufferUi.value = false
            }
            delay(500)
        }
    }
    return Pair(bufferBehindMs, showLiveBufferUi)
}
