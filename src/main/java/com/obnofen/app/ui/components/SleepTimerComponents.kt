/*
 * Composables for choosing and showing a sleep timer, all driven by callbacks so the caller owns
 * the timer itself. The chip row and the two quick actions list preset minute values from
 * ObnofenViewModel and pass the chosen value to onSelect. The quick actions keep only a local
 * open/closed flag, which is cleared after each selection or dismissal. The badge formats
 * remaining seconds with formatSleepTimerRemaining, and its onClick can be wired to show the
 * cancel dialog, whose visibility is also decided by the caller.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenViewModel

/**
 * Splits seconds into whole minutes and leftover seconds with no hour field, so 125 gives "02:05"
 * and 3725 gives "62:05" because minutes are not capped at 59.
 */
fun formatSleepTimerRemaining(totalSec: Int): String {
    val m = totalSec / 60
    val s = totalSec % 60
    return "%02d:%02d".format(m, s)
}

/** Chips for the preset sleep timer durations in minutes. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SleepTimerPresetChips(
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // FlowRow wraps chips onto further lines when the presets do not fit the width, keeping 8dp
    // gaps both between chips and between rows.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Every chip is composed with selected = false, so the chips never show a selected state
        // and behave as one-shot buttons that only report their minute value.
        ObnofenViewModel.SLEEP_TIMER_PRESET_MINUTES.forEach { minutes ->
            FilterChip(
                selected = false,
                onClick = { onSelect(minutes) },
                label = { PresetChipLabel(minutes) },
            )
        }
    }
}

/** Timer icon button that opens a menu of sleep timer presets. */
@Composable
fun SleepTimerQuickAction(
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember, so the flag survives recomposition but resets to closed when this
    // composable leaves the composition.
    var menuExpanded by remember { mutableStateOf(false) }
    // The same string serves as the icon's accessibility label and as the header inside the menu.
    val title = stringResource(R.string.sleep_timer_title)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { menuExpanded = true }) {
            Icon(Icons.Default.Timer, contentDescription = title)
        }
        // Placing the menu in the same Box as the button anchors its popup to the button's
        // position.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            // The header is plain Text rather than a menu item, so it cannot be clicked and
            // triggers no selection.
            Text(title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.labelLarge)
            // Each item reports its minutes first and then closes the menu, so one tap both
            // selects and dismisses.
            ObnofenViewModel.SLEEP_TIMER_PRESET_MINUTES.forEach { minutes ->
                DropdownMenuItem(
                    text = { QuickActionMinuteLabel(minutes) },
                    onClick = {
                        onSelect(minutes)
                        menuExpanded = false
                    },
                )
            }
        }
    }
}

/**
 * Timer-Button im Player.
 *
 * - Phone/Tablet: öffnet ein [DropdownMenu] wie [SleepTimerQuickAction].
 * - Android TV: öffnet einen [AlertDialog]; jeder Menüpunkt ist ein eigener
 *   [TextButton] mit explizitem `focusable()`.
 */
@Composable
fun SleepTimerChannelQuickAction(
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    var menuExpanded by remember { mutableStateOf(false) }
    // Masking with UI_MODE_TYPE_MASK keeps only the device-type bits, so other bits in uiMode,
    // such as night mode, do not change the result.
    val isTv = LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK ==
        Configuration.UI_MODE_TYPE_TELEVISION
    val title = stringResource(R.string.sleep_timer_channel_title)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = { menuExpanded = true },
            modifier = Modifier.focusable(),
        ) {
            Icon(Icons.Default.Timer, contentDescription = title)
        }
        if (isTv) {
            // AlertDialog has no expanded parameter, so on TV the dialog is shown only while it is
            // in the composition, which this check controls.
            if (menuExpanded) {
                AlertDialog(
                    onDismissRequest = { menuExpanded = false },
                    confirmButton = { },
                    dismissButton = {
                        TextButton(onClick = { menuExpanded = false }) {
                            Text(stringResource(R.string.close_dialog))
                        }
                    },
                    title = { Text(title) },
                    text = {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Both branches list SLEEP_TIMER_PLAYER_PRESET_MINUTES, a different
                            // preset list from the one SleepTimerQuickAction and the chips use.
                            ObnofenViewModel.SLEEP_TIMER_PLAYER_PRESET_MINUTES.forEach { minutes ->
                                TextButton(
                                    onClick = {
                                        onSelect(minutes)
                                        menuExpanded = false
                                    },
                                    modifier = Modifier.focusable(),
                                ) {
                                    ChannelPlayerPresetLabel(minutes)
                                }
                            }
                        }
                    },
                )
            }
        } else {
            // On non-TV devices the menu stays composed and is opened or closed through its
            // expanded flag.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
            ) {
                Text(
                    title,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
                ObnofenViewModel.SLEEP_TIMER_PLAYER_PRESET_MINUTES.forEach { minutes ->
                    DropdownMenuItem(
                        text = { ChannelQuickActionMinuteLabel(minutes) },
                        onClick = {
                            onSelect(minutes)
                            menuExpanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Pill-shaped label showing the remaining time; channelScoped only chooses which string resource
 * wraps the formatted time.
 */
@Composable
fun SleepTimerBadge(
    remainingSec: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    channelScoped: Boolean = false,
) {
    // The formatted mm:ss text is passed as the format argument to whichever string resource is
    // chosen below.
    val text = formatSleepTimerRemaining(remainingSec)
    val label = if (channelScoped) {
        stringResource(R.string.sleep_timer_remaining, text)
    } else {
        stringResource(R.string.sleep_timer_badge, text)
    }
    // Modifier order matters here: background and clickable come before padding, so the dark fill
    // and the touch area cover the padded region as well as the text.
    Box(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(24.dp))
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .semantics {
                // Sets the whole label as the accessibility description, so a screen reader
                // announces the same text that is shown.
                contentDescription = label
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // White text keeps the label readable on the 65% black background.
        Text(text = label, color = Color.White, style = MaterialTheme.typography.labelLarge)
    }
}

/** Confirmation dialog for cancelling the sleep timer. */
@Composable
fun SleepTimerCancelDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Has no state of its own, so the caller decides when it is shown. Tapping outside or pressing
    // back calls onDismiss, the same as the dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.sleep_timer_cancel_confirm)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.sleep_timer_cancel_dismiss)) }
        },
        title = { Text(stringResource(R.string.sleep_timer_cancel_title)) },
        text = { Text(stringResource(R.string.sleep_timer_cancel_message)) },
    )
}
