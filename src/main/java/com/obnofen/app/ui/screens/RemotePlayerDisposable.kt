package com.obnofen.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.cast.CastPlayer

/** DisposableEffectResult that stops and clears a remote player. */
class RemotePlayerDisposable(private val remotePlayer: CastPlayer) : DisposableEffectResult {
  override fun dispose() {
    remotePlayer.stop()
    // The queue is emptied after stopping, so no media items remain on this player.
    remotePlayer.clearMediaItems()
  }
}
