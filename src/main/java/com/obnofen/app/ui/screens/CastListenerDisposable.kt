/*
 * Compose effect cleanup that unregisters a Boolean casting-state listener from the shared
 * CastManager when the effect leaves composition.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.obnofen.app.cast.CastManager

/** DisposableEffectResult that removes a cast listener. */
class CastListenerDisposable(private val listener: (Boolean) -> Unit) : DisposableEffectResult {
  override fun dispose() {
    CastManager.removeCastingListener(listener)
  }
}
