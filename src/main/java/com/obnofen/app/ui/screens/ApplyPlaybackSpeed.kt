/*
 * Keeps the active player's speed in line with the chosen playback speed, re-applying it whenever
 * the player, the mode or the speed changes.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.media3.common.Player

@Composable
internal fun rememberApplyPlaybackSpeed(
    activePlayer: Player?,
    liveBufferPlayback: Boolean,
    playbackSpeed: Float,
) {
    LaunchedEffect(activePlayer, liveBufferPlayback, playbackSpeed) {
        val player = activePlayer ?: return@LaunchedEffect
        // While live buffer playback is on, the speed is forced to 1, so liveBufferPlayback true
        // with playbackSpeed 1.5 gives 1.
        player.setPlaybackSpeed(if (liveBufferPlayback) 1f else playbackSpeed)
    }
}
