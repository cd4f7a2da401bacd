/*
 * Runs when the long-press drag is cancelled, handing -1 for the dragging index and 0f for the
 * offset to the helpers. These are the same values a finished drag ends with.
 */
package com.obnofen.app.ui.screens

/** Clears drag state when gesture is cancelled. */
internal class PlaylistOrganizerDialogDragCancel(
  private val draggingIndexState: androidx.compose.runtime.MutableIntState,
  private val dragOffsetState: androidx.compose.runtime.MutableFloatState,
) : Function0<Unit> {
  override fun invoke() {
    playlistOrganizerDialogLambda23(draggingIndexState, -1)
    playlistOrganizerDialogLambda26(dragOffsetState, 0f)
  }
}
