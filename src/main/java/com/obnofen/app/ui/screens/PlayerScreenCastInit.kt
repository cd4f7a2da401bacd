package com.obnofen.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.cast.CastPlayer
import com.obnofen.app.cast.CastManager

/** Initializes Cast and stores the cast player, except on TV. */
internal fun initCastPlayer(isTv: Boolean, context: Context, castPlayer: MutableState<CastPlayer?>) {
  // On TV, Cast is never initialized and castPlayer keeps whatever value it held.
  if (isTv) return
  CastManager.initialize(context)
  castPlayer.value = CastManager.getOrCreateCastPlayer(context)
}
