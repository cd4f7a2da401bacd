/*
 * Adds vertical pointer movement to the shared offset while a row is being dragged; horizontal
 * movement and the change object itself are not used.
 */
package com.obnofen.app.ui.screens

/** Updates continuous drag offset while pointer moves. */
internal class PlaylistOrganizerDialogDragChange(
  private val index: Int,
  private val draggingIndexState: androidx.compose.runtime.MutableIntState,
  private val dragOffsetState: androidx.compose.runtime.MutableFloatState,
) : Function2<androidx.compose.ui.input.pointer.PointerInputChange, androidx.compose.ui.geometry.Offset, Unit> {
  override fun invoke(p1: androidx.compose.ui.input.pointer.PointerInputChange, p2: androidx.compose.ui.geometry.Offset) {
    // Only the row whose index equals the stored dragging index adds to the offset, so the
    // handlers of other rows leave it untouched.
    if (playlistOrganizerDialogLambda22(draggingIndexState) == index) {
      // Example: an offset of 30f with a step of y = -12f becomes 18f.
      playlistOrganizerDialogLambda26(dragOffsetState, playlistOrganizerDialogLambda25(dragOffsetState) + p2.y)
    }
  }
}
