package com.obnofen.app.ui.screens

import com.obnofen.app.playback.SubtitleOffsetState

/** Publishes the subtitle offset to SubtitleOffsetState. */
internal fun applySubtitleOffset(subtitleOffsetMs: Int) {
  // Any Int is stored as is, including negative values, and the last write wins.
  SubtitleOffsetState.offsetMs = subtitleOffsetMs
}
