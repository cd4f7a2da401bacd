package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obnofen.app.data.model.Channel

// Reads and writes of the organizer's drag state (its local channel order, the dragged row index and
// the drag offset), as the drag handlers call them.

internal fun playlistOrganizerDialogLambda18(localChannelsState: MutableState<List<Channel>>): List<Channel> =
    localChannelsState.value

internal fun playlistOrganizerDialogLambda19(localChannelsState: MutableState<List<Channel>>, channels: List<Channel>) {
    localChannelsState.value = channels
}

internal fun playlistOrganizerDialogLambda22(draggingIndexState: MutableIntState): Int = draggingIndexState.intValue

internal fun playlistOrganizerDialogLambda23(draggingIndexState: MutableIntState, index: Int) {
    draggingIndexState.intValue = index
}

internal fun playlistOrganizerDialogLambda25(dragOffsetState: MutableFloatState): Float = dragOffsetState.floatValue

internal fun playlistOrganizerDialogLambda26(dragOffsetState: MutableFloatState, offset: Float) {
    dragOffsetState.floatValue = offset
}
