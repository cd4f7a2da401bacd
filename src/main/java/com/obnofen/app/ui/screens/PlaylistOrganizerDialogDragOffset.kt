/*
 * Gives a row its placement offset: x stays 0, and y is the rounded accumulated drag offset when
 * isDragging is true, otherwise 0. The density argument is unused.
 */
package com.obnofen.app.ui.screens

import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/** Keeps the dragged row attached to pointer. */
internal class PlaylistOrganizerDialogDragOffset(
  private val isDragging: Boolean,
  private val dragOffsetState: androidx.compose.runtime.MutableFloatState,
) : Function1<androidx.compose.ui.unit.Density, IntOffset> {
  /**
   * isDragging is fixed when the object is built, but the offset is read on every call; for
   * example, 17.6f becomes 18.
   */
  override fun invoke(p1: androidx.compose.ui.unit.Density): IntOffset =
      IntOffset(0, if (isDragging) playlistOrganizerDialogLambda25(dragOffsetState).roundToInt() else 0)
}
