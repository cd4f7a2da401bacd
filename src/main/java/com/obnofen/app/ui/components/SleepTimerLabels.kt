package com.obnofen.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R

/** Sleep timer duration of a preset chip. */
@Composable
internal fun PresetChipLabel(minutes: Int) = Text(stringResource(R.string.sleep_timer_duration_minutes, minutes))

/** Sleep timer duration of a quick-action menu item. */
@Composable
internal fun QuickActionMinuteLabel(minutes: Int) = Text(stringResource(R.string.sleep_timer_duration_minutes, minutes))

/** "Turn off in N minutes", for the player's channel sleep timer (TV dialog). */
@Composable
internal fun ChannelPlayerPresetLabel(minutes: Int) = Text(stringResource(R.string.sleep_timer_turn_off_in_minutes, minutes))

/** "Turn off in N minutes", for the player's channel sleep timer (phone menu). */
@Composable
internal fun ChannelQuickActionMinuteLabel(minutes: Int) =
    Text(stringResource(R.string.sleep_timer_turn_off_in_minutes, minutes))
