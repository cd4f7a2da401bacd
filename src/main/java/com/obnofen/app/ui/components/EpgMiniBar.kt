/*
 * Renders a one-line strip for a channel with its name, the current program and its progress bar,
 * the next program and an optional record button. The progress bar is driven by a clock value that
 * a coroutine refreshes every 30 seconds. A horizontal swipe anywhere on the strip that passes a
 * pixel threshold calls the zap callback with 1 or -1. When there is a current program and a
 * favorite or reminder callback, the inner row takes tap, double-tap and long-press gestures, and
 * a long press opens a quick actions menu: a dialog on TV and a dropdown elsewhere. Accessibility
 * custom actions offer the same swipe and quick-action choices without touch gestures.
 */
package com.obnofen.app.ui.components

import android.content.res.Configuration

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.playback.canRecord

import kotlinx.coroutines.delay

/**
 * Refresh period of the clock, so the progress bar can trail the real time by up to thirty
 * seconds.
 */
private const val EPG_MINI_BAR_TICK_MS = 30_000L

/**
 * Minimum net horizontal drag for a swipe to count as a zap, measured in raw pixels rather than
 * dp, so its physical length depends on screen density.
 */
private const val EPG_MINI_BAR_SWIPE_THRESHOLD_PX = 96f

@Composable
fun EpgMiniBar(
    channel: Channel,
    currentEpg: EpgProgram?,
    nextEpg: EpgProgram?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isProgramScheduled: Boolean = false,
    onScheduleProgramRecording: (() -> Unit)? = null,
    onZapChannel: ((Int) -> Unit)? = null,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    onSetEpgReminder: (() -> Unit)? = null,
    backgroundAlpha: Float = 1f,
) {
    // Held in state so that each tick recomposes the progress bar with the new time.
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on the current program's bounds, so a program change restarts the loop and updates
    // nowMs at once instead of waiting out the old delay. The loop stops when the bar leaves
    // composition.
    LaunchedEffect(currentEpg?.startMs, currentEpg?.stopMs) {
        while (true) {
            nowMs = System.currentTimeMillis()
            delay(EPG_MINI_BAR_TICK_MS)
        }
    }

    // Fraction of the current program already elapsed, kept in 0..1. The total is floored at 1 ms
    // to avoid dividing by zero on an empty or inverted program. The elapsed time is clamped, so a
    // time before the start gives 0 and a time after the stop gives 1. Example: start 0, stop
    // 3_600_000, now 900_000 gives 0.25.
    val progress = run {
        if (currentEpg == null) return@run 0f
        val total = (currentEpg.stopMs - currentEpg.startMs).coerceAtLeast(1L)
        val elapsed = (nowMs - currentEpg.startMs).coerceIn(0, total)
        elapsed.toFloat() / total
    }

    val nowLabel = stringResource(R.string.epg_mini_bar_now)
    val nextLabel = stringResource(R.string.epg_mini_bar_next)
    val contentDescription = stringResource(R.string.epg_mini_bar_desc, channel.name)
    val scheduleProgramLabel = stringResource(R.string.dvr_schedule_program)
    val programScheduledLabel = stringResource(R.string.dvr_program_scheduled)
    val swipePrevLabel = stringResource(R.string.epg_mini_bar_swipe_prev)
    val swipeNextLabel = stringResource(R.string.epg_mini_bar_swipe_next)
    // The label follows isFavorite, so the accessibility action and the menu item describe what
    // the toggle will do next.
    val favoriteLabel = stringResource(
        if (isFavorite) R.string.unfavorite else R.string.favorite,
    )
    val remindProgramLabel = stringResource(R.string.epg_mini_bar_remind_program)
    val doubleTapFavoriteLabel = stringResource(R.string.epg_mini_bar_double_tap_favorite)
    // Quick actions need a current program and at least one of the two callbacks. Otherwise the
    // inner row falls back to a plain click.
    val showQuickActions = currentEpg != null &&
        (onToggleFavorite != null || onSetEpgReminder != null)
    var quickActionsExpanded by remember { mutableStateOf(false) }

    // backgroundAlpha scales the fixed 0.72 alpha, so 0.5 gives 0.36.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.72f * backgroundAlpha))
            .then(
                if (onZapChannel != null) {
                    // Keyed on onZapChannel so that a new callback restarts the gesture handler.
                    // Without the key it would keep calling the lambda it first captured.
                    Modifier.pointerInput(onZapChannel) {
                        // Signed sum of horizontal movement for the drag in progress. It is reset
                        // on start, cancel and end, so one drag never adds to the next.
                        var dragTotal = 0f
                        detectHorizontalDragGestures(
                            onDragStart = { dragTotal = 0f },
                            onDragCancel = { dragTotal = 0f },
                            onDragEnd = {
                                // Swiping left zaps forward, swiping right zaps back.
                                when {
                                    // Example: a 120 px drag to the left gives -120, which is at
                                    // most -96, so the call is zap 1. A net 50 px either way lies
                                    // between the limits and does nothing.
                                    dragTotal <= -EPG_MINI_BAR_SWIPE_THRESHOLD_PX ->
                                        onZapChannel(1)
                                    dragTotal >= EPG_MINI_BAR_SWIPE_THRESHOLD_PX ->
                                        onZapChannel(-1)
                                }
                                dragTotal = 0f
                            },
                            onHorizontalDrag = { _, dragAmount ->
                                dragTotal += dragAmount
                            },
                        )
                    }
                } else {
                    // With no zap callback the strip ignores swipes.
                    Modifier
                },
            )
            .semantics {
                this.contentDescription = contentDescription
                if (onZapChannel != null) {
                    // Same directions as the swipe gesture, previous -1 and next 1. Returning true
                    // reports the action as handled.
                    this.customActions = listOf(
                        CustomAccessibilityAction(swipePrevLabel) {
                            onZapChannel(-1)
                            true
                        },
                        CustomAccessibilityAction(swipeNextLabel) {
                            onZapChannel(1)
                            true
                        },
                    )
                }
            },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // This inner row takes taps and focus. The swipe detector sits on the outer Box, so
            // swipes also work over this row.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (showQuickActions) {
                            // Because onDoubleTap is set, detectTapGestures holds back onTap until
                            // the double-tap timeout ends, so single taps fire later here than
                            // with clickable. The keys restart detection when any of the callbacks
                            // changes.
                            Modifier.pointerInput(onClick, onToggleFavorite, onSetEpgReminder) {
                                detectTapGestures(
                                    onTap = { onClick() },
                                    onDoubleTap = { onToggleFavorite?.invoke() },
                                    onLongPress = { quickActionsExpanded = true },
                                )
                            }
                        } else {
                            // Plain click path, with no double-tap or long-press handling.
                            Modifier.clickable(onClick = onClick)
                        },
                    )
                    .focusable()
                    .semantics {
                        if (showQuickActions) {
                            // The favorite toggle is offered under two labels, one naming the
                            // double-tap gesture and one naming the resulting state. Both call the
                            // same callback.
                            val actions = mutableListOf<CustomAccessibilityAction>()
                            if (onToggleFavorite != null) {
                                actions += CustomAccessibilityAction(doubleTapFavoriteLabel) {
                                    onToggleFavorite()
                                    true
                                }
                                actions += CustomAccessibilityAction(favoriteLabel) {
                                    onToggleFavorite()
                                    true
                                }
                            }
                            if (onSetEpgReminder != null) {
                                actions += CustomAccessibilityAction(remindProgramLabel) {
                                    onSetEpgReminder()
                                    true
                                }
                            }
                            if (actions.isNotEmpty()) {
                                this.customActions = actions
                            }
                        }
                    }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
            // The fixed 88 dp width keeps the program columns at the same position whatever the
            // name length. Long names end in an ellipsis.
            Text(
                text = channel.name,
                style = MaterialTheme.typography.labelLarge,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(88.dp),
            )
            EpgMiniBarDivider()
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Without a current program only the bare "now" label shows, and the progress bar
                // below is left out.
                Text(
                    text = if (currentEpg != null) "$nowLabel ${currentEpg.title}" else nowLabel,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.92f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (currentEpg != null) {
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(3.dp)
                            .clip(RoundedCornerShape(2.dp)),
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = Color.White.copy(alpha = 0.24f),
                    )
                }
            }
            EpgMiniBarDivider()
            // This column and the current-program column both have weight 1, so they split the
            // remaining width equally.
            Text(
                text = if (nextEpg != null) "$nextLabel ${nextEpg.title}" else nextLabel,
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.85f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Shown only when the channel can record, there is a current program to record, and a
            // scheduling callback was given.
            if (channel.canRecord() && currentEpg != null && onScheduleProgramRecording != null) {
                EpgMiniBarRecordControl(
                    isProgramScheduled = isProgramScheduled,
                    scheduleProgramLabel = scheduleProgramLabel,
                    programScheduledLabel = programScheduledLabel,
                    onScheduleProgramRecording = onScheduleProgramRecording,
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            }
        }
        // Composed inside the Box but outside the Row, as a sibling of the content. It draws only
        // while expanded.
        if (showQuickActions) {
            EpgMiniBarQuickActionsMenu(
                expanded = quickActionsExpanded,
                onDismiss = { quickActionsExpanded = false },
                isFavorite = isFavorite,
                onToggleFavorite = onToggleFavorite,
                onSetEpgReminder = onSetEpgReminder,
            )
        }
    }
}

@Composable
private fun EpgMiniBarQuickActionsMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    isFavorite: Boolean,
    onToggleFavorite: (() -> Unit)?,
    onSetEpgReminder: (() -> Unit)?,
) {
    // The early return means nothing is composed while collapsed, so the DropdownMenu below is
    // only reached with expanded true.
    if (!expanded) return
    val configuration = LocalConfiguration.current
    // Masking uiMode keeps only the device-type bits and drops the night-mode bits before the
    // comparison.
    val isTv = (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION
    val favoriteLabel = stringResource(
        if (isFavorite) R.string.unfavorite else R.string.favorite,
    )
    val remindProgramLabel = stringResource(R.string.epg_mini_bar_remind_program)

    // TV devices get a dialog whose buttons are focusable. Other devices get a dropdown anchored
    // in the mini bar's Box.
    if (isTv) {
        // The confirm slot is empty. Each action button runs its callback and then closes the
        // dialog itself, while Cancel only closes it.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.cancel))
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each option first runs its callback and then onDismiss, so the menu closes
                    // after any choice.
                    if (onToggleFavorite != null) {
                        TextButton(
                            modifier = Modifier.focusable(),
                            onClick = {
                                onToggleFavorite()
                                onDismiss()
                            },
                        ) {
                            Text(favoriteLabel)
                        }
                    }
                    if (onSetEpgReminder != null) {
                        TextButton(
                            modifier = Modifier.focusable(),
                            onClick = {
                                onSetEpgReminder()
                                onDismiss()
                            },
                        ) {
                            Text(remindProgramLabel)
                        }
                    }
                }
            },
        )
    } else {
        DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
            // Same order and close-after-action behaviour as the TV dialog.
            if (onToggleFavorite != null) {
                DropdownMenuItem(
                    text = { Text(favoriteLabel) },
                    onClick = {
                        onToggleFavorite()
                        onDismiss()
                    },
                )
            }
            if (onSetEpgReminder != null) {
                DropdownMenuItem(
                    text = { Text(remindProgramLabel) },
                    onClick = {
                        onSetEpgReminder()
                        onDismiss()
                    },
                )
            }
        }
    }
}

@Composable
private fun EpgMiniBarRecordControl(
    isProgramScheduled: Boolean,
    scheduleProgramLabel: String,
    programScheduledLabel: String,
    onScheduleProgramRecording: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scheduled state is a plain Box with no click handler, so this control cannot schedule
    // the program again. A dimmed dot with a small red badge at its top end marks the state.
    if (isProgramScheduled) {
        Box(
            modifier = modifier
                .size(40.dp)
                .semantics {
                    contentDescription = programScheduledLabel
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.FiberManualRecord,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color.White.copy(alpha = 0.72f),
            )
            // Badge pinned to the top-end corner of the 40 dp box.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(8.dp)
                    .background(Color.Red, CircleShape),
            )
        }
    } else {
        // Unscheduled state: a clickable button with a bright red dot. The icons have a null
        // contentDescription because the semantics block on their parent supplies the label.
        IconButton(
            onClick = onScheduleProgramRecording,
            modifier = modifier
                .size(40.dp)
                .focusable()
                .semantics {
                    contentDescription = scheduleProgramLabel
                },
        ) {
            Icon(
                imageVector = Icons.Default.FiberManualRecord,
                contentDescription = null,
                tint = Color.Red,
                modifier = Modifier.size(22.dp),
            )
        }
    }
}

@Composable
private fun EpgMiniBarDivider() {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(28.dp)
            .background(Color.White.copy(alpha = 0.28f)),
    )
}
