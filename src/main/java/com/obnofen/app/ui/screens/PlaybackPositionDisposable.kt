/*
 * On effect disposal, hands the player's final position and then its duration, in milliseconds, to
 * an optional callback; a null player, a null callback or an idle player skips the report.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

/** DisposableEffectResult that reports the final playback position and duration on dispose. */
class PlaybackPositionDisposable(
  private val activePlayer: Player?,
  private val callback: ((Long, Long) -> Unit)?,
) : DisposableEffectResult {
  override fun dispose() {
    val player = activePlayer ?: return
    if (callback != null && player.playbackState != Player.STATE_IDLE) {
      // Negative readings, such as an unknown duration, are reported as 0.
      callback.invoke(
        player.currentPosition.coerceAtLeast(0L),
        player.duration.coerceAtLeast(0L),
      )
    }
  }
}
