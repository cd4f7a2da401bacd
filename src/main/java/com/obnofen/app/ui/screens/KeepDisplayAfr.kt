/*
 * Keeps display frame-rate matching in step with playback. When AFR is enabled, nothing is casting
 * and a player exists, it reapplies DisplayAfr every 400 ms from the content frame rate, video
 * size and current tracks. Otherwise it clears the setting at once.
 */
package com.obnofen.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.obnofen.app.playback.DisplayAfr
import com.obnofen.app.playback.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend fun CoroutineScope.keepDisplayAfr(
    context: Context,
    afrEnabled: Boolean,
    activePlayer: Player?,
    isCasting: MutableState<Boolean>,
    playerViewRef: MutableState<PlayerView?>
) {
    val activity = context.findActivity()
    if (!afrEnabled || isCasting.value || activePlayer == null) {
        DisplayAfr.clear(activity, playerViewRef.value)
        return
    }
    // The finally block also runs on cancellation, because delay throws CancellationException, so
    // the display is cleared when the calling scope ends.
    try {
        while (isActive) {
            val player = activePlayer ?: break
            DisplayAfr.apply(
                activity,
                playerViewRef.value,
                PlaybackState.contentFrameRate,
                player.videoSize,
                player.currentTracks,
                true
            )
            delay(400)
        }
    } finally {
        DisplayAfr.clear(activity, playerViewRef.value)
    }
}
