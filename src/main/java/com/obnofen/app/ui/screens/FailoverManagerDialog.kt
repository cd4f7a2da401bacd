/*
 * Shows a Compose dialog for managing failover groups and per-channel alternate URLs, while
 * holding none of that data itself: every edit is reported through a callback, and the caller must
 * pass the updated groups and alternates back in for the change to appear. The only local state is
 * which group is expanded and which group is being renamed. A rename in progress composes a second
 * dialog over the first. Expanding a group lists its members through FailoverMemberRow, which
 * turns both button presses and long-press drags into move calls that carry the member's index
 * within that group.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverGroupDto

@Composable
fun FailoverManagerDialog(
    visible: Boolean,
    groups: List<FailoverGroupDto>,
    alternates: List<ChannelAlternateDto>,
    selectedChannelAvailable: Boolean,
    onDismiss: () -> Unit,
    onRemoveGroup: (String) -> Unit,
    onRenameGroup: (old: String, new: String) -> Unit,
    onRemoveAlternate: (playlistId: String, channelId: String, url: String) -> Unit,
    onRemoveMember: (groupId: String, playlistId: String, channelId: String) -> Unit,
    onAddSelectedMember: (groupId: String) -> Unit,
    onMoveMemberUp: (groupId: String, index: Int) -> Unit,
    onMoveMemberDown: (groupId: String, index: Int) -> Unit,
    memberDisplayName: (playlistId: String, channelId: String) -> String,
    onExport: () -> Unit = {},
    onImport: () -> Unit = {},
    onSortAllByHealth: () -> Unit = {},
    onSortGroupByHealth: (groupId: String) -> Unit = {}
) {
    // Returning before any remember call means the expanded and rename state leave composition
    // while hidden, so each reopening starts with every group collapsed and no rename open.
    if (!visible) {
        return
    }

    // A non-null id opens the rename dialog below, and renameText holds the edited name until save
    // or cancel.
    var renameGroupId by remember { mutableStateOf<String?>(null) }
    var renameText by remember { mutableStateOf("") }
    // A single id rather than a set, so expanding one group collapses whichever group was open
    // before.
    var expandedGroupId by remember { mutableStateOf<String?>(null) }

    // Dismissing from outside and pressing the confirm button both call onDismiss, and there is no
    // separate dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Failover") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Export, import and sort-all default to empty lambdas, so these buttons do
                // nothing unless the caller wires them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Export icon: file/upload
                    OutlinedButton(onClick = onExport) {
                        Text("📤")
                    }
                    // Import icon: file/download
                    OutlinedButton(onClick = onImport) {
                        Text("📥")
                    }
                    // Sort all by health icon: shuffle/sort
                    OutlinedButton(onClick = onSortAllByHealth) {
                        Text("🔀")
                    }
                }

                Text(
                    text = stringResource(R.string.settings_failover_groups_section),
                    style = MaterialTheme.typography.labelLarge
                )

                // An empty list shows a placeholder text instead of an empty LazyColumn.
                if (groups.isEmpty()) {
                    Text(
                        text = stringResource(R.string.settings_failover_no_groups),
                        modifier = Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Keying by group id keeps each row's identity stable when the caller
                        // reorders or removes groups.
                        items(
                            items = groups,
                            key = { group -> group.id }
                        ) { group ->
                            val expanded = expandedGroupId == group.id
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The weighted name button takes the leftover width, which
                                    // keeps the three icon buttons at their natural size on the
                                    // right.
                                    TextButton(
                                        onClick = { expandedGroupId = if (expanded) null else group.id },
                                        modifier = Modifier.weight(1f)
                                    ) {
                                        Text(group.name)
                                    }
                                    // The field starts out holding the current name; the rename is
                                    // passed the group's id and the new name.
                                    TextButton(onClick = {
                                        renameText = group.name
                                        renameGroupId = group.id
                                    }) { Text("✎") }
                                    TextButton(onClick = { onSortGroupByHealth(group.id) }) { Text("🔀") }
                                    // Removal is reported at once with only the group id, with no
                                    // confirmation step in this dialog.
                                    TextButton(onClick = { onRemoveGroup(group.id) }) { Text("✕") }
                                }
                                if (expanded) {
                                    // The index is the member's position in group.members, so the
                                    // move flags follow from it. For example, with three members,
                                    // index 0 can only move down, index 2 can only move up, and a
                                    // lone member can move neither way.
                                    group.members.forEachIndexed { index, member ->
                                        FailoverMemberRow(
                                            label = memberDisplayName(member.playlistId, member.channelId),
                                            canMoveUp = index > 0,
                                            canMoveDown = index < group.members.lastIndex,
                                            onMoveUp = { onMoveMemberUp(group.id, index) },
                                            onMoveDown = { onMoveMemberDown(group.id, index) },
                                            onRemove = {
                                                onRemoveMember(group.id, member.playlistId, member.channelId)
                                            },
                                            removeLabel = "✕"
                                        )
                                    }
                                    // Only the group id is passed, so the caller decides which
                                    // selected channel to add. The button stays disabled while
                                    // selectedChannelAvailable is false.
                                    TextButton(
                                        onClick = { onAddSelectedMember(group.id) },
                                        enabled = selectedChannelAvailable
                                    ) { Text("+") }
                                }
                            }
                        }
                    }
                }

                // This section is independent of the groups above and lists each alternate URL
                // with its owning playlist and channel.
                Text(
                    text = stringResource(R.string.settings_failover_alternates_section),
                    modifier = Modifier.padding(top = 12.dp),
                    style = MaterialTheme.typography.labelLarge
                )

                if (alternates.isEmpty()) {
                    Text(
                        text = stringResource(R.string.settings_failover_no_alternates),
                        modifier = Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // The key joins all three fields that identify an alternate, and the same
                        // three values are what the remove button passes back.
                        items(
                            items = alternates,
                            key = { alt -> "${alt.playlistId}|${alt.channelId}|${alt.url}" }
                        ) { alternate ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The weighted URL text takes the remaining width, so a long URL
                                // wraps instead of pushing the remove button off the row.
                                Text(alternate.url, modifier = Modifier.weight(1f))
                                TextButton(onClick = {
                                    onRemoveAlternate(alternate.playlistId, alternate.channelId, alternate.url)
                                }) { Text("✕") }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = onDismiss) {
                Text(stringResource(R.string.settings_failover_groups_section))
            }
        },
        dismissButton = null
    )

    // The state is read into a local val so it can be smart-cast to non-null. The save lambda also
    // captures this id, so it still has it after renameGroupId is cleared.
    val groupId = renameGroupId
    if (groupId != null) {
        // Save passes renameText exactly as typed and then closes the dialog. Cancel and
        // outside-dismiss only clear renameGroupId, so the caller hears nothing.
        AlertDialog(
            onDismissRequest = { renameGroupId = null },
            title = { Text("Rename group") },
            text = {
                OutlinedTextField(
                    value = renameText,
                    onValueChange = { renameText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Name") },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        onRenameGroup(groupId, renameText)
                        renameGroupId = null
                    }
                ) {
                    // The label comes from a string resource, unlike the literal title and field
                    // label above.
                    Text(stringResource(R.string.save))
                }
            },
            dismissButton = {
                OutlinedButton(onClick = { renameGroupId = null }) {
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }
}

/**
 * Renders one group member as a drag handle, a label and up, down and remove buttons. Dragging and
 * the arrow buttons both call the same onMoveUp and onMoveDown, and both are gated by the same
 * canMoveUp and canMoveDown flags.
 */
@Composable
private fun FailoverMemberRow(
    label: String,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit,
    removeLabel: String
) {
    // Drag: ≡ handle accumulates vertical gesture into a move-step threshold.
    // Each ~36dp of upward drag fires one onMoveUp step; downward fires onMoveDown.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // The threshold is converted from dp to pixels for the current screen, so the physical drag
    // distance per step is the same on any density. For example, at density 2.0 it is 72 px.
    val density = LocalDensity.current
    val dragThresholdPx = with(density) { 36.dp.toPx() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.DragHandle,
            contentDescription = null,
            modifier = Modifier.pointerInput(canMoveUp, canMoveDown) {
                // The drag begins only after a long press on the handle, so a brief touch there
                // does not reorder anything. Consuming each change keeps the enclosing list from
                // also handling the movement. pointerInput restarts this detector whenever
                // canMoveUp or canMoveDown changes, so the guards below read current values. When
                // a move is not allowed, the offset keeps growing past the threshold. It is reset
                // only by a step, a drag end or a cancel, so reversing direction first has to undo
                // that accumulated distance.
                detectDragGesturesAfterLongPress(
                    onDragEnd = { dragOffset = 0f },
                    onDragCancel = { dragOffset = 0f },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        dragOffset += dragAmount.y
                        // Move up when dragged enough upward and canMoveUp is true
                        if (dragOffset <= -dragThresholdPx && canMoveUp) {
                            // Both checks run on the same event, but the reset after a step leaves
                            // the offset at zero, so the downward check cannot also fire.
                            onMoveUp()
                            // A step clears the offset, so one drag event moves at most one place.
                            dragOffset = 0f
                        }
                        // Move down when dragged enough downward and canMoveDown is true
                        if (dragOffset >= dragThresholdPx && canMoveDown) {
                            onMoveDown()
                            dragOffset = 0f
                        }
                    }
                )
            }
        )
        // The weight lets the label fill the space between the handle and the buttons and wrap if
        // it is long.
        Text(
            text = label,
            modifier = Modifier.weight(1f)
        )
        // Disabling the arrows uses the same flags that guard the drag steps, so the buttons and
        // the drag agree at the ends of the list.
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
            TextButton(onClick = onMoveUp, enabled = canMoveUp) { Text("↑") }
            TextButton(onClick = onMoveDown, enabled = canMoveDown) { Text("↓") }
            // The remove text is supplied by the caller. The dialog above passes the same cross
            // mark it uses for removing groups and alternates.
            TextButton(onClick = onRemove) { Text(removeLabel) }
        }
    }
}
