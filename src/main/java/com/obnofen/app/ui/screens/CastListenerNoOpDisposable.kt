/*
 * Effect cleanup that does nothing, for effects that registered no listener.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

/** No-op DisposableEffectResult. */
class CastListenerNoOpDisposable : DisposableEffectResult {
  override fun dispose() {}
}
