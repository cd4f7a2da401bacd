/*
 * Tears down playback when the effect is disposed: clears DisplayAfr for the activity and player
 * view, stops and releases the MediaController, then stops PlaybackService.
 */
package com.obnofen.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerView
import com.obnofen.app.playback.DisplayAfr
import com.obnofen.app.playback.PlaybackService

/** DisposableEffectResult that tears down the PlaybackService. */
class PlaybackServiceDisposable(
  private val context: Context,
  private val playerViewRef: MutableState<PlayerView?>,
  private val mediaController: MutableState<MediaController?>,
) : DisposableEffectResult {
  override fun dispose() {
    DisplayAfr.clear(context.findActivity(), playerViewRef.value)
    mediaController.value?.stop()
    mediaController.value?.release()
    // Nulling the shared state keeps later readers from reaching a released controller; with no
    // controller the stop and release calls are skipped.
    mediaController.value = null
    context.stopService(Intent(context, PlaybackService::class.java))
  }
}
