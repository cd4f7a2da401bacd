package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel

/**
 * Orders a playlist's channels: drag a row after a long press, or use its up and down buttons; a
 * click on a row selects the channel.
 */
@Composable
fun PlaylistOrganizerDialog(
    channels: List<Channel>,
    onReorderChannels: (Int, Int) -> Unit,
    onMoveChannelUp: (Channel) -> Unit,
    onMoveChannelDown: (Channel) -> Unit,
    onSelectChannel: (Channel) -> Unit,
    onDismiss: () -> Unit,
    onRenameChannel: ((Channel, String) -> Unit)? = null,
    onHideChannel: ((Channel) -> Unit)? = null,
) {
    var renaming by remember { mutableStateOf<Channel?>(null) }
    val localChannelsState = remember(channels) { mutableStateOf(channels) }
    val draggingIndexState = remember { mutableIntStateOf(-1) }
    val dragOffsetState = remember { mutableFloatStateOf(0f) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.organizer_title)) },
        text = {
            Column {
                Text(stringResource(R.string.organizer_drag_hint))
                LazyColumn(Modifier.heightIn(max = 480.dp)) {
                    itemsIndexed(localChannelsState.value, key = { _, channel -> channel.id }) { index, channel ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .offset(PlaylistOrganizerDialogDragOffset(draggingIndexState.intValue == index, dragOffsetState))
                                .pointerInput(index) {
                                    detectPlaylistDragReorder(index, draggingIndexState, dragOffsetState, onReorderChannels, localChannelsState)
                                }
                                .clickable(onClick = PlaylistOrganizerDialogSelectChannel(onSelectChannel, channel)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(channel.name, Modifier.weight(1f))
                            IconButton(PlaylistOrganizerDialogMoveUp(onMoveChannelUp, channel)) {
                                Icon(Icons.Default.KeyboardArrowUp, stringResource(R.string.organizer_move_group_up))
                            }
                            IconButton(PlaylistOrganizerDialogMoveDown(onMoveChannelDown, channel)) {
                                Icon(Icons.Default.KeyboardArrowDown, stringResource(R.string.organizer_move_group_down))
                            }
                            if (onRenameChannel != null) IconButton({ renaming = channel }) {
                                Icon(Icons.Default.Edit, stringResource(R.string.studio_rename_channel))
                            }
                            if (onHideChannel != null) IconButton({ onHideChannel(channel) }) {
                                Icon(Icons.Default.VisibilityOff, stringResource(R.string.hide_channel))
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.organizer_done)) } },
    )
    renaming?.let { channel ->
        var name by remember(channel.id) { mutableStateOf(channel.name) }
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = { Text(channel.name) },
            text = { Field(R.string.studio_rename_channel, name) { name = it } },
            confirmButton = { TextButton({ onRenameChannel?.invoke(channel, name); renaming = null }) { Text(stringResource(R.string.save)) } },
            dismissButton = { TextButton({ renaming = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
