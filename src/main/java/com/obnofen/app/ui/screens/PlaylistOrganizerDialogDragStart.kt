/*
 * Marks this row as the dragged one when a long press begins and starts its offset at zero; the
 * press position is ignored.
 */
package com.obnofen.app.ui.screens

/** Starts drag interaction for a draggable channel row. */
internal class PlaylistOrganizerDialogDragStart(
  private val index: Int,
  private val draggingIndexState: androidx.compose.runtime.MutableIntState,
  private val dragOffsetState: androidx.compose.runtime.MutableFloatState,
) : Function1<androidx.compose.ui.geometry.Offset, Unit> {
  override fun invoke(p1: androidx.compose.ui.geometry.Offset) {
    // Both states are set here so that the move and end handlers, which compare against this
    // index, start from a zero offset.
    playlistOrganizerDialogLambda23(draggingIndexState, index)
    playlistOrganizerDialogLambda26(dragOffsetState, 0f)
  }
}
