/*
 * While A-B looping is on in catchup mode, this checks the player's position every 250 ms and
 * seeks back to point A once playback reaches point B.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import kotlinx.coroutines.delay

@Composable
internal fun rememberLoopWithinAbPoints(
    isCatchup: Boolean,
    activePlayer: Player?,
    loopAbEnabled: MutableState<Boolean>,
    loopPointAms: MutableState<Long?>,
    loopPointBms: MutableState<Long?>,
) {
    // The state values are keys, so changing the toggle or either point cancels the running loop
    // and restarts it with the new values.
    LaunchedEffect(isCatchup, activePlayer, loopAbEnabled.value, loopPointAms.value, loopPointBms.value) {
        if (!isCatchup || !loopAbEnabled.value) return@LaunchedEffect
        val pointA = loopPointAms.value ?: return@LaunchedEffect
        val pointB = loopPointBms.value ?: return@LaunchedEffect
        // A zero-length or reversed range, such as A 5000 and B 5000, starts no loop.
        if (pointB <= pointA) return@LaunchedEffect
        val player = activePlayer ?: return@LaunchedEffect
        // Jump back to point A whenever playback reaches point B
        while (true) {
            val pos = player.currentPosition
            if (pos >= pointB) {
                player.seekTo(pointA)
            }
            delay(250)
        }
    }
}
