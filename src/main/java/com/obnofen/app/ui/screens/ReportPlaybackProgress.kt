/*
 * Reports the player's position and duration to onProgressUpdate every ten seconds, with the first
 * report ten seconds after the effect starts.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.media3.common.Player
import kotlinx.coroutines.delay

@Composable
internal fun rememberReportPlaybackProgress(
    onProgressUpdate: ((positionMs: Long, durationMs: Long) -> Unit)?,
    activePlayer: Player?,
) {
    LaunchedEffect(onProgressUpdate, activePlayer) {
        if (onProgressUpdate == null) return@LaunchedEffect
        delay(10000)
        while (true) {
            val player = activePlayer
            // An idle player is skipped, and negative values such as an unknown duration are
            // clamped to 0.
            if (player != null && player.playbackState != Player.STATE_IDLE) {
                onProgressUpdate(
                    maxOf(player.currentPosition, 0L),
                    maxOf(player.duration, 0L),
                )
            }
            delay(10000)
        }
    }
}
