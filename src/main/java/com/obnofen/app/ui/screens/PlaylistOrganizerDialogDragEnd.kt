/*
 * Turns the accumulated offset into a whole-row shift, moves the channel within a copy of the
 * local list, stores that copy and reports the move. It then resets the drag state. The local list
 * is replaced before onReorderChannels runs, so it already holds the new order when the callback
 * fires.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.model.Channel
import kotlin.math.roundToInt

/** Finalizes row reorder at drag end. */
internal class PlaylistOrganizerDialogDragEnd(
  private val index: Int,
  private val onReorderChannels: (Int, Int) -> Unit,
  private val draggingIndexState: androidx.compose.runtime.MutableIntState,
  private val dragOffsetState: androidx.compose.runtime.MutableFloatState,
  private val localChannelsState: androidx.compose.runtime.MutableState<List<Channel>>,
) : Function0<Unit> {
  override fun invoke() {
    if (playlistOrganizerDialogLambda22(draggingIndexState) == index) {
      // A fixed 44-pixel row height converts the offset into rows and is not scaled by screen
      // density.
      val rowHeightPx = 44f
      // Example: an offset of 100f gives 100/44 ≈ 2.27, which rounds to 2; -70f gives about -1.59,
      // which rounds to -2.
      val shift = (playlistOrganizerDialogLambda25(dragOffsetState) / rowHeightPx).roundToInt()
      // Clamped to the list bounds, so a drag past either end lands on the first or last row.
      val targetIndex = (playlistOrganizerDialogLambda22(draggingIndexState) + shift)
          .coerceIn(0, playlistOrganizerDialogLambda18(localChannelsState).lastIndex)
      // When rounding gives back the original row, a small drag causes neither a list update nor a
      // callback.
      if (targetIndex != playlistOrganizerDialogLambda22(draggingIndexState)) {
        val reordered = playlistOrganizerDialogLambda18(localChannelsState).toMutableList()
        // Removing first and then inserting at the target works in both directions: moving row 1
        // to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
        val moved = reordered.removeAt(playlistOrganizerDialogLambda22(draggingIndexState))
        reordered.add(targetIndex, moved)
        playlistOrganizerDialogLambda19(localChannelsState, reordered)
        // The original index is read again here, before the reset below, so the callback receives
        // both the source and the target.
        onReorderChannels(playlistOrganizerDialogLambda22(draggingIndexState), targetIndex)
      }
    }
    // The reset runs whether or not a move happened.
    playlistOrganizerDialogLambda23(draggingIndexState, -1)
    playlistOrganizerDialogLambda26(dragOffsetState, 0f)
  }
}
