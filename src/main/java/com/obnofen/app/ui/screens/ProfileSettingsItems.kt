/*
 * Adds the profile, local backup, watch history, parental and kids-mode rows to a LazyColumn's
 * scope. Each small dialog's open flag is held in remember inside its own item, so opening one
 * row's dialog leaves other rows untouched. Switches and dialogs hand every change to a view-model
 * setter, and the rows are redrawn from the new state. The six PIN scope switches are built from
 * one table that pairs each title with the current value and a way to copy the parity settings
 * with that value changed.
 */
package com.obnofen.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.local.WatchHistoryContentType
import com.obnofen.app.data.profile.ProfileAutoBackupStorage
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import java.text.DateFormat
import java.util.Date

/** Settings rows for profiles, the parental PIN and kids mode. */
fun LazyListScope.profileSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item { ScreenHeader(stringResource(R.string.settings_profiles_section)) }
    item {
        // The add dialog's open flag lives inside this item, and adding or dismissing clears it.
        var adding by remember { mutableStateOf(false) }
        ActionRow(stringResource(R.string.settings_add_profile)) { adding = true }
        // Name and PIN are passed to createProfile as typed, with no check here.
        if (adding) AddProfileDialog(onAdd = { name, pin -> viewModel.createProfile(name, pin); adding = false }, onDismiss = { adding = false })
    }
    // Keyed by profile id so each row keeps its own settingPin flag when the list changes.
    items(state.profiles, key = { it.id }) { profile ->
        var settingPin by remember { mutableStateOf(false) }
        ListItem(
            headlineContent = { Text(profile.name) },
            supportingContent = { Text(stringResource(R.string.settings_profile_pin_set)) },
            modifier = Modifier.clickable { settingPin = true },
        )
        if (settingPin) {
            SetPinDialog(
                R.string.settings_profile_pin_set, onSet = { viewModel.setProfilePin(profile.id, it); settingPin = false }, onDismiss = { settingPin = false },
                onRemove = profile.pinHash?.let { { viewModel.clearProfilePin(profile.id); settingPin = false } },
            )
        }
    }
    item { ScreenHeader(stringResource(R.string.settings_profile_local_backups)) }
    item { ProfileBackupRows(viewModel) }
    item { ScreenHeader(stringResource(R.string.settings_watch_history_section), stringResource(R.string.settings_watch_history_recent)) }
    // A placeholder row appears only when there is no history; the items call below then adds
    // nothing.
    if (state.watchHistory.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.settings_watch_history_empty)) }) }
    // The prefix keeps history keys apart from the profile ids used as keys earlier in the same
    // list.
    items(state.watchHistory, key = { "history-" + it.id }) { entry ->
        val kind = when (entry.contentType) {
            WatchHistoryContentType.LIVE -> R.string.watch_history_type_live
            WatchHistoryContentType.VOD -> R.string.watch_history_type_vod
            WatchHistoryContentType.SERIES -> R.string.watch_history_type_series
            WatchHistoryContentType.CATCHUP -> R.string.watch_history_type_catchup
        }
        ListItem(
            headlineContent = { Text(entry.title) },
            supportingContent = { Text(stringResource(kind)) },
            trailingContent = { TextButton({ viewModel.removeWatchHistoryEntry(entry.id) }) { Text(stringResource(R.string.watch_history_remove)) } },
        )
    }
    item { ScreenHeader(stringResource(R.string.settings_parental_section)) }
    item {
        var setting by remember { mutableStateOf(false) }
        ActionRow(stringResource(R.string.settings_parental_pin_set)) { setting = true }
        // The parental PIN dialog offers no remove action because onRemove is left at its default.
        if (setting) SetPinDialog(R.string.settings_parental_pin_set, onSet = { viewModel.setParentalPin(it); setting = false }, onDismiss = { setting = false })
    }
    item { SwitchRow(stringResource(R.string.settings_parental_block_enabled), state.parentalBlockEnabled, viewModel::setParentalBlockEnabled) }
    val p = state.parity
    // Each entry pairs a title with the current flag and a function that copies the parity
    // settings with that flag changed.
    val pinScopes = listOf(
        R.string.settings_pin_settings to (p.pinForSettings to { on: Boolean -> p.copy(pinForSettings = on) }),
        R.string.settings_pin_playlists to (p.pinForPlaylists to { on: Boolean -> p.copy(pinForPlaylists = on) }),
        R.string.settings_pin_epg to (p.pinForEpg to { on: Boolean -> p.copy(pinForEpg = on) }),
        R.string.settings_pin_channel_options to (p.pinForChannelOptions to { on: Boolean -> p.copy(pinForChannelOptions = on) }),
        R.string.settings_pin_group_options to (p.pinForGroupOptions to { on: Boolean -> p.copy(pinForGroupOptions = on) }),
        R.string.settings_pin_record to (p.pinForRecord to { on: Boolean -> p.copy(pinForRecord = on) }),
    )
    // Toggling builds the updated settings and passes them whole to updateParity. For example,
    // with pinForEpg off, a tap passes p.copy(pinForEpg = true).
    items(pinScopes) { (title, scope) -> SwitchRow(stringResource(title), scope.first) { viewModel.updateParity(scope.second(it)) } }
    item { SwitchRow(stringResource(R.string.settings_kids_profile_enabled), state.kidsModeEnabled, viewModel::setKidsModeEnabled) }
    item { ScreenHeader(stringResource(R.string.settings_kids_allowed_groups_section)) }
    // Group names are de-duplicated because several groups can share a name, and allowed is looked
    // up by name alone.
    items(state.channelGroups.map { it.name }.distinct()) { group ->
        val allowed = state.kidsAllowedGroups.any { it.groupName == group }
        SwitchRow(group, allowed) { viewModel.setKidsGroupAllowed(group, it) }
    }
}

@Composable
private fun ActionRow(title: String, onClick: () -> Unit) =
    ListItem(headlineContent = { Text(title) }, modifier = Modifier.clickable(onClick = onClick))

/**
 * Tapping the row flips the value the same way the switch does.
 */
@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) = ListItem(
    headlineContent = { Text(title) },
    trailingContent = { Switch(checked, onChange) },
    modifier = Modifier.clickable { onChange(!checked) },
)

@Composable
private fun AddProfileDialog(onAdd: (String, String) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.settings_add_profile)) },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.settings_profile_name_label)) }, singleLine = true)
                PinField(R.string.enter_pin, pin) { pin = it }
            }
        },
        confirmButton = { TextButton({ onAdd(name, pin) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

@Composable
private fun SetPinDialog(title: Int, onSet: (String) -> Unit, onDismiss: () -> Unit, onRemove: (() -> Unit)? = null) {
    var pin by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = { PinField(R.string.settings_parental_pin_new, pin) { pin = it } },
        confirmButton = { TextButton({ if (pin.isNotBlank()) onSet(pin) }) { Text(stringResource(R.string.save)) } },
        dismissButton = {
            onRemove?.let { TextButton(it) { Text(stringResource(R.string.settings_profile_pin_remove)) } }
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
    )
}

/** The profile auto-backups stored on this device, newest first; each restores the active profile after a question. */
@Composable
private fun ProfileBackupRows(viewModel: ObnofenViewModel) {
    val context = LocalContext.current
    // The backup list is read once when the rows enter composition, not on each recomposition.
    val backups = remember { ProfileAutoBackupStorage.listBackups(context) }
    var restoring by remember { mutableStateOf<String?>(null) }
    if (backups.isEmpty()) ListItem(headlineContent = { Text(stringResource(R.string.settings_profile_backups_empty)) })
    Column {
        backups.forEach { backup ->
            ListItem(
                headlineContent = { Text(DateFormat.getDateTimeInstance().format(Date(backup.createdAtMs))) },
                trailingContent = { TextButton({ restoring = backup.filename }) { Text(stringResource(R.string.settings_profile_backup_restore_action)) } },
            )
        }
    }
    // restoring holds the filename awaiting confirmation; with none set, no question is shown.
    val filename = restoring ?: return
    AlertDialog(
        onDismissRequest = { restoring = null },
        text = { Text(stringResource(R.string.settings_profile_backup_restore_confirm)) },
        confirmButton = {
            TextButton({
                // restoring is cleared first so the question closes whatever the restore returns.
                restoring = null
                // restoreProfileBackup returns an error message, or null when the restore
                // succeeded; the toast shows that error or the success text.
                val error = viewModel.restoreProfileBackup(filename)
                Toast.makeText(context, error ?: context.getString(R.string.settings_profile_backup_restored), Toast.LENGTH_SHORT).show()
            }) { Text(stringResource(R.string.settings_profile_backup_restore_action)) }
        },
        dismissButton = { TextButton({ restoring = null }) { Text(stringResource(R.string.cancel)) } },
    )
}
