/*
 * Draws the playlist studio dialog and up to three dialogs over it: one channel's actions, the
 * custom M3U channel form and the custom group form. UI-only state (the find and replace text, the
 * picked channel and the custom channel being edited) lives in remember. Whether the M3U and group
 * forms are open comes from ObnofenUiState flags set through viewModel.show. Those forms close
 * when their view-model action clears the flag after storing, or when their cancel path clears it.
 * So a form stays on screen when its action returns early, for example on a blank group name.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

/**
 * The playlist studio: custom M3U channels, custom groups, find and replace in channel names, and a
 * channel's rename and hide, all kept as the selected playlist's channel rules.
 */
@Composable
internal fun PlaylistStudioDialog(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Find and replace text lives only here, and nothing is stored until the apply button passes
    // both strings to persistFindReplace, which ignores an empty find.
    var find by remember { mutableStateOf("") }
    var replace by remember { mutableStateOf("") }
    // A non-null picked channel opens StudioChannelDialog below, and setting it back to null
    // closes it.
    var picked by remember { mutableStateOf<Channel?>(null) }
    // Holds the custom channel the M3U form should start from; null means the form adds a new
    // channel.
    var editing by remember { mutableStateOf<CustomM3uChannelEntity?>(null) }
    val groups = viewModel.visibleChannelGroups()
    // Remembered per viewModel so dismissing the dialog and the close button share one instance
    // across recompositions.
    val close = remember(viewModel) { ClosePlaylistStudio(viewModel) }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.playlist_studio_title)) },
        text = {
            LazyColumn {
                item {
                    Row {
                        // Clearing editing first makes the form open empty, and saving then passes
                        // a null channelId, which makes saveCustomM3uChannel create a new channel
                        // id.
                        TextButton({ editing = null; viewModel.show { it.copy(showAddM3uChannelDialog = true) } }) { Text(stringResource(R.string.add_m3u_channel)) }
                        TextButton({ viewModel.show { it.copy(showCreateGroupDialog = true) } }) { Text(stringResource(R.string.create_group)) }
                    }
                }
                item {
                    // The whole row and the checkbox both call the same toggle, so tapping either
                    // flips showHiddenChannels once.
                    Row(Modifier.clickable { viewModel.toggleShowHiddenChannels() }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(state.showHiddenChannels, { viewModel.toggleShowHiddenChannels() })
                        Text(stringResource(R.string.settings_show_hidden_channels))
                    }
                }
                item { Field(R.string.studio_find, find) { find = it } }
                item { Field(R.string.studio_replace, replace) { replace = it } }
                item { TextButton({ viewModel.persistFindReplace(find, replace) }) { Text(stringResource(R.string.organizer_apply_find_replace)) } }
                // Each group adds one header item followed by one item per channel.
                groups.forEach { group ->
                    item { Text(group.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp)) }
                    // The group name is part of the key because the same channel id can appear in
                    // several groups, and LazyColumn keys must be unique. The keys stay unique as
                    // long as group names differ.
                    items(group.channels, key = { "${group.name}|${it.id}" }) { channel ->
                        Text(channel.name, Modifier.fillMaxWidth().clickable { picked = channel }.padding(vertical = 6.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(close) { Text(stringResource(R.string.close_dialog)) } },
    )
    // custom is the first custom M3U entry with this channel id, and hidden is true when any
    // stored channel pref marks the channel hidden. Every action clears picked, which closes this
    // dialog.
    picked?.let { channel ->
        val custom = state.customM3uChannels.firstOrNull { it.channelId == channel.id }
        val hidden = state.channelPrefs.any { it.channelId == channel.id && it.hidden }
        StudioChannelDialog(
            channel, hidden, custom != null,
            onRename = { viewModel.renameChannel(channel, it); picked = null },
            onHide = { viewModel.setChannelHidden(channel, !hidden); picked = null },
            onEdit = { editing = custom; picked = null; viewModel.show { it.copy(showAddM3uChannelDialog = true) } },
            onDismiss = { picked = null },
        )
    }
    if (state.showAddM3uChannelDialog) {
        // Passing editing?.channelId makes the save an edit when a custom channel was chosen and
        // an add otherwise. This dialog does not close itself on save; saveCustomM3uChannel clears
        // the flag after storing.
        M3uChannelDialog(editing, onSave = { name, group, url, logo -> viewModel.saveCustomM3uChannel(editing?.channelId, name, group, url, logo) }) {
            viewModel.show { it.copy(showAddM3uChannelDialog = false) }
        }
    }
    if (state.showCreateGroupDialog) {
        // Channels are de-duplicated by id because one channel may sit in several groups and the
        // form's list is keyed by channel id alone. A blank name makes createCustomGroup return
        // without clearing the flag, so the form stays open.
        CreateGroupDialog(groups.flatMap { it.channels }.distinctBy { it.id }, onCreate = viewModel::createCustomGroup) {
            viewModel.show { it.copy(showCreateGroupDialog = false) }
        }
    }
}

/** One channel of the studio: rename it, hide or show it, or edit it when it is a custom M3U channel. */
@Composable
private fun StudioChannelDialog(
    channel: Channel,
    hidden: Boolean,
    isCustom: Boolean,
    onRename: (String) -> Unit,
    onHide: () -> Unit,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on channel.id so the rename field starts again from the channel's name when another
    // channel is picked.
    var name by remember(channel.id) { mutableStateOf(channel.name) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(channel.name) },
        text = {
            Column {
                Field(R.string.studio_rename_channel, name) { name = it }
                Row {
                    // The label shows the opposite of the current state, matching the caller's
                    // onHide, which stores !hidden.
                    TextButton(onHide) { Text(stringResource(if (hidden) R.string.unhide_channel else R.string.hide_channel)) }
                    // Editing is offered only for custom M3U channels; other channels can only be
                    // renamed through a name override.
                    if (isCustom) TextButton(onEdit) { Text(stringResource(R.string.studio_edit_channel)) }
                }
            }
        },
        confirmButton = { TextButton({ onRename(name) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** Adds a custom M3U channel, or edits [editing]. */
@Composable
private fun M3uChannelDialog(editing: CustomM3uChannelEntity?, onSave: (String, String, String, String?) -> Unit, onDismiss: () -> Unit) {
    // The initial values are read once, when the form enters composition, so editing must already
    // be set when the flag turns the form on.
    var name by remember { mutableStateOf(editing?.name.orEmpty()) }
    var group by remember { mutableStateOf(editing?.group.orEmpty()) }
    var url by remember { mutableStateOf(editing?.streamUrl.orEmpty()) }
    var logo by remember { mutableStateOf(editing?.logoUrl.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (editing == null) R.string.add_m3u_channel else R.string.studio_edit_channel)) },
        text = {
            Column {
                Field(R.string.m3u_channel_name, name) { name = it }
                Field(R.string.m3u_channel_group, group) { group = it }
                Field(R.string.m3u_channel_stream_url, url) { url = it }
                Field(R.string.m3u_channel_logo_url, logo) { logo = it }
            }
        },
        confirmButton = { TextButton({ if (name.isNotBlank() && url.isNotBlank()) onSave(name, group, url, logo) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** A custom group named by the user, holding the channels ticked, in list order. */
@Composable
private fun CreateGroupDialog(channels: List<Channel>, onCreate: (String, List<String>) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    // Holds the ids of the ticked channels; the set ignores duplicates, so toggling adds or
    // removes one id.
    var ticked by remember { mutableStateOf(emptySet<String>()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.create_group)) },
        text = {
            Column {
                Field(R.string.studio_group_name, name) { name = it }
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    items(channels, key = { it.id }) { channel ->
                        val toggle = { ticked = if (channel.id in ticked) ticked - channel.id else ticked + channel.id }
                        Row(Modifier.clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(channel.id in ticked, { toggle() })
                            Text(channel.name)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton({ onCreate(name, channels.map { it.id }.filter { it in ticked }) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
