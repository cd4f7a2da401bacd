/*
 * Shows the settings screen as a lazy list of rows. Most rows cycle one setting to its next option
 * with after, then pass a copy of the current parity settings to updateParity, which both stores
 * and applies it. The DVR cleanup limit is kept outside the parity settings and has its own
 * setter. Next come the item groups of the other sections, and last the rows that open tools,
 * either by setting a flag in state through show or by calling a view model method. Each row shows
 * the state passed in, so a change appears once the state updates.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.SleepTimerPresetChips
import com.obnofen.shared.settings.AppLocale
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.BackgroundTheme
import com.obnofen.shared.settings.BufferSize
import com.obnofen.shared.settings.DecoderMode
import com.obnofen.shared.settings.ExternalPlayerMode
import com.obnofen.shared.settings.FontScale
import com.obnofen.shared.settings.ReminderDefaultAction
import com.obnofen.shared.settings.RemotePlayerAction
import com.obnofen.shared.settings.SelectionAccent

/**
 * Timeout choices in seconds. after moves a value that is not in this list to the first entry,
 * because indexOf gives -1, plus 1 is 0. For example, a stored 600 becomes 0.
 */
private val PIN_SESSION_SECONDS = listOf(0, 300, 900, 1800, 3600)

/** The next entry after [current], wrapping round. */
private fun <T> List<T>.after(current: T): T = this[(indexOf(current) + 1) % size]

/**
 * Settings: each row shows a setting and its value; a click moves it to the next option. The last rows
 * open the tools that live outside the main screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // A snapshot of the parity settings for this composition. Each click copies from it, so only
    // the clicked field changes.
    val p = state.parity
    // Routes every parity edit to updateParity, which applies the locale, user agent, playback and
    // EPG refresh at once.
    val set: (AppParitySettings) -> Unit = { viewModel.updateParity(it) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings)) },
                navigationIcon = {
                    IconButton(onClick = CloseSettings(viewModel)) {
                        // No content description, since the icon is only the back arrow of the
                        // bar.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = padding) {
            // after wraps around, so a click on the last locale goes back to the first one.
            item { SettingRow(stringResource(R.string.settings_language), appLocaleLabel(p.locale)) { set(p.copy(locale = AppLocale.entries.after(p.locale))) } }
            item { SettingRow(stringResource(R.string.settings_background_theme), backgroundThemeLabel(p.backgroundTheme)) { set(p.copy(backgroundTheme = BackgroundTheme.entries.after(p.backgroundTheme))) } }
            item { SettingRow(stringResource(R.string.settings_accent_color), selectionAccentLabel(p.selectionAccent)) { set(p.copy(selectionAccent = SelectionAccent.entries.after(p.selectionAccent))) } }
            item { SettingRow(stringResource(R.string.settings_font_scale), fontScaleLabel(p.fontScale)) { set(p.copy(fontScale = FontScale.entries.after(p.fontScale))) } }
            item { SettingRow(stringResource(R.string.settings_buffer_size), bufferSizeLabel(p.bufferSize)) { set(p.copy(bufferSize = BufferSize.entries.after(p.bufferSize))) } }
            item { SettingRow(stringResource(R.string.settings_video_decoder), decoderModeLabel(p.videoDecoder)) { set(p.copy(videoDecoder = DecoderMode.entries.after(p.videoDecoder))) } }
            item { SettingRow(stringResource(R.string.settings_audio_decoder), decoderModeOptionLabel(p.audioDecoder)) { set(p.copy(audioDecoder = DecoderMode.entries.after(p.audioDecoder))) } }
            item { SettingRow(stringResource(R.string.settings_external_player), externalPlayerModeLabel(p.externalPlayerMode)) { set(p.copy(externalPlayerMode = ExternalPlayerMode.entries.after(p.externalPlayerMode))) } }
            item { SettingRow(stringResource(R.string.settings_reminder_default_action), reminderDefaultActionLabel(p.reminderDefaultAction)) { set(p.copy(reminderDefaultAction = ReminderDefaultAction.entries.after(p.reminderDefaultAction))) } }
            // Moves to the next timeout, for example 1800 to 3600, and 3600 wraps to 0.
            item { SettingRow(stringResource(R.string.settings_pin_session_timeout), pinSessionLabel(p.pinSessionTimeoutSec)) { set(p.copy(pinSessionTimeoutSec = PIN_SESSION_SECONDS.after(p.pinSessionTimeoutSec))) } }
            // Uses the store's own option list. A limit that is not among those options starts
            // over at the first one.
            item { SettingRow(stringResource(R.string.settings_dvr_auto_cleanup_limit), gbLabel(state.dvrAutoCleanupMaxGb)) {
                viewModel.setDvrAutoCleanupMaxGb(LocalStore.DVR_AUTO_CLEANUP_MAX_GB_OPTIONS.after(state.dvrAutoCleanupMaxGb))
            } }
            (p.guideActionForKey(android.view.KeyEvent.KEYCODE_INFO) ?: RemotePlayerAction.DEFAULT).let { action ->
                item { SettingRow(stringResource(R.string.settings_remote_info_key), guideRemoteBindingActionLabel(action)) {
                    set(p.copy(guideKeyMap = p.guideKeyMap + (android.view.KeyEvent.KEYCODE_INFO.toString() to RemotePlayerAction.entries.after(action).name)))
                } }
            }
            (p.playerActionForKey(android.view.KeyEvent.KEYCODE_PROG_RED) ?: RemotePlayerAction.DEFAULT).let { action ->
                item { SettingRow(stringResource(R.string.settings_remote_red_key), remotePlayerActionLabel(action)) {
                    set(p.copy(playerKeyMap = p.playerKeyMap + (android.view.KeyEvent.KEYCODE_PROG_RED.toString() to RemotePlayerAction.entries.after(action).name)))
                } }
            }
            // These extension groups add their items in this order, and that order is the order
            // they appear on screen.
            profileSettingsItems(state, viewModel)
            deviceSettingsItems(state, viewModel)
            paritySettingsItems(state, viewModel)
            playbackSettingsItems(state, viewModel)
            failoverHealthSettingsItems(state, viewModel)
            viewingSettingsItems(state, viewModel)
            syncSettingsItems(state, viewModel)
            epgSettingsItems(state, viewModel)
            epgFavoriteProgramItems(state, viewModel)
            playbackBookmarkItems(state, viewModel)
            playerHelperSettingsItems(state, viewModel)
            // The sleep timer section. A chosen preset goes straight to startSleepTimer.
            item { ScreenHeader(stringResource(R.string.sleep_timer_title)) }
            item { SleepTimerPresetChips(onSelect = viewModel::startSleepTimer) }
            // Opens the profile picker by setting its flag in state. The rows below open their
            // tools either the same way or through view model methods.
            item { SettingRow(stringResource(R.string.profile_picker_title), null) { viewModel.show { it.copy(showProfilePicker = true) } } }
            item { SettingRow(stringResource(R.string.command_playlist_diff), null, viewModel::openPlaylistDiff) }
            item { SettingRow(stringResource(R.string.settings_profile_wizard_title), null, viewModel::openProfileWizard) }
            item { SettingRow(stringResource(R.string.settings_failover_manager_title), null, { viewModel.openFailoverManager() }) }
            item { SettingRow(stringResource(R.string.open_playlist_organizer), null, { viewModel.show { it.copy(showPlaylistOrganizer = true) } }) }
            channelListSettingsItems(state, viewModel)
            // The conflict calendar is opened by its visibility flag in state.
            item { SettingRow(stringResource(R.string.epg_conflict_calendar), null, { viewModel.show { it.copy(epgConflictsVisible = true) } }) }
        }
    }
}

/**
 * A shared row used across the settings sections. It shows a title, an optional value and the
 * whole row reacts to clicks.
 */
@Composable
internal fun SettingRow(title: String, value: String?, onClick: () -> Unit) {
    // With a null value the supporting slot is null, so the item shows the title alone.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = value?.let { { Text(it) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
