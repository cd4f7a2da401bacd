/*
 * Compose effect cleanup that detaches a Player.Listener from the MediaController it was added to,
 * once the effect leaves composition.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.session.MediaController

/** DisposableEffectResult that removes a controller listener. */
class ControllerListenerDisposable(
  private val controller: MediaController,
  private val listener: Player.Listener,
) : DisposableEffectResult {
  override fun dispose() {
    controller.removeListener(listener)
  }
}
