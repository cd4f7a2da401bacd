/*
 * Maps each ReminderDefaultAction value to its settings label, read from string resources.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.ReminderDefaultAction

/**
 * Both values are mapped and there is no else branch, so a new action must get a label here.
 */
@Composable
fun reminderDefaultActionLabel(action: ReminderDefaultAction): String = when (action) {
    ReminderDefaultAction.WATCH -> stringResource(R.string.settings_reminder_action_watch)
    ReminderDefaultAction.RECORD -> stringResource(R.string.settings_reminder_action_record)
}
