/*
 * Runs a long-press drag gesture on one row and builds a fresh handler object for each start,
 * move, end or cancel event. Every handler gets the same dragging-index and offset states, so all
 * per-gesture data lives in those states and not in the handlers. Start and move pass this row's
 * index so the handlers act only for the dragged row. End and cancel both finish by handing -1 and
 * 0f to the same reset helpers.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.obnofen.app.data.model.Channel

/** Lets a row be dragged after a long press to reorder the channel list. */
internal suspend fun PointerInputScope.detectPlaylistDragReorder(
  index: Int,
  draggingIndexState: MutableIntState,
  dragOffsetState: MutableFloatState,
  onReorderChannels: (Int, Int) -> Unit,
  localChannelsState: MutableState<List<Channel>>,
) {
  // Each callback creates a new handler per event, so nothing is kept between events except what
  // the passed states hold.
  detectDragGesturesAfterLongPress(
      onDragStart = { PlaylistOrganizerDialogDragStart(index, draggingIndexState, dragOffsetState).invoke(it) },
      onDragEnd = {
        PlaylistOrganizerDialogDragEnd(index, onReorderChannels, draggingIndexState, dragOffsetState, localChannelsState).invoke()
      },
      onDragCancel = { PlaylistOrganizerDialogDragCancel(draggingIndexState, dragOffsetState).invoke() },
      onDrag = { change, dragAmount -> PlaylistOrganizerDialogDragChange(index, draggingIndexState, dragOffsetState).invoke(change, dragAmount) },
  )
}
