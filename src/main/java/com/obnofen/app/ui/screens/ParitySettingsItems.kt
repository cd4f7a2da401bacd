/*
 * Renders channel rows, the guide preview, the overlay clock and the shared settings rows, all
 * from the settings in state.parity and the view model. The phone's ChannelRow and the TV text
 * from tvChannelRowText read the same switches, so a channel shows the same number, name and
 * catch-up mark on both. The settings rows follow one pattern: each shows the current value and,
 * on a click, builds a changed copy of the settings and hands it to updateParity. Stepped values
 * cycle through the fixed option lists declared here, or through the store's list for the panels
 * timeout. The name prefix and suffix rows turn typed text into a list of entries and back.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obnofen.app.R
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.settings.ChannelNameEditor
import com.obnofen.app.ui.EpgPreviewState
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.settings.AppParitySettings
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay

/** The channel's name as the names editor shows it (its prefixes and suffixes taken off when it is on). */
internal fun AppParitySettings.channelDisplayName(channel: Channel): String =
    ChannelNameEditor.displayName(channel.name, namePrefixes, nameSuffixes, namesEditorEnabled)

/** A live channel's row as the list settings shape it: its number, its name (one or two lines), the catch-up icon, and [subtitle]. */
@Composable
internal fun ChannelRow(state: ObnofenUiState, viewModel: ObnofenViewModel, channel: Channel, number: Int?, subtitle: String) {
    // Every switch below is read from this one parity snapshot of the state passed in.
    val p = state.parity
    ListItem(
        headlineContent = { if (p.showChannelNames) Text(p.channelDisplayName(channel), maxLines = if (p.twoLineChannelNames) 2 else 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = {
            Row {
                // The number shows only when one is given and numbers are switched on; %03d pads
                // it to three digits, so 7 becomes "[007]", while 1234 stays "[1234]".
                number?.takeIf { p.showChannelNumbers }?.let { Text("[%03d]".format(it)) }
                // The icon needs both the setting and the view model's check on this channel, so
                // channels without catch-up never get it.
                if (p.showCatchupIcon && viewModel.supportsCatchup(channel)) Icon(Icons.Default.History, stringResource(R.string.catchup_archive))
            }
        },
        supportingContent = subtitle.takeIf { it.isNotBlank() }?.let { { Text(it) } },
        modifier = Modifier.clickable { viewModel.channelClick(channel) },
    )
}

/** A TV channel row's text, from the settings the phone's [ChannelRow] uses: number, name and the catch-up mark. */
@Composable
internal fun tvChannelRowText(state: ObnofenUiState, viewModel: ObnofenViewModel, channel: Channel, number: Int): String {
    // The same switches as ChannelRow, here turned into one line of text.
    val p = state.parity
    val catchup = stringResource(R.string.catchup_archive)
    // listOfNotNull drops every part whose switch is off, and joinToString puts one space between
    // the rest: number 12 with names on and the catch-up mark off gives "[012] " plus the name.
    // With all switches off the result is an empty string.
    return listOfNotNull(
        "[%03d]".format(number).takeIf { p.showChannelNumbers },
        p.channelDisplayName(channel).takeIf { p.showChannelNames },
        catchup.takeIf { p.showCatchupIcon && viewModel.supportsCatchup(channel) },
    ).joinToString(" ")
}

/** The guide's preview of the programme picked in it: its channel, title and time, to watch or to be reminded of. */
@Composable
internal fun EpgPreviewPanel(preview: EpgPreviewState, viewModel: ObnofenViewModel) {
    // The formatter uses the device's locale and time zone, and it is made again on every
    // recomposition.
    val time = SimpleDateFormat("HH:mm", Locale.getDefault())
    Row {
        // The start and stop times are plain millisecond values; DateFormat.format takes a Number
        // as milliseconds since the epoch.
        Text("${preview.channel.name}: ${preview.program.title} " + stringResource(R.string.epg_preview_time, time.format(preview.program.startMs), time.format(preview.program.stopMs)))
        // Watch clears the preview before tuning, so the panel is gone once playback starts.
        TextButton({ viewModel.show { it.copy(selectedEpgPreview = null) }; viewModel.tuneEpgProgram(preview.channel, preview.program) }) { Text(stringResource(R.string.epg_preview_watch)) }
        // Remind leaves the preview open.
        TextButton({ viewModel.addEpgReminder(preview.channel, preview.program) }) { Text(stringResource(R.string.epg_preview_remind)) }
    }
}

/** The time over the player, when the overlay clock is on. */
@Composable
internal fun OverlayClock(modifier: Modifier) {
    // The time lives in composition state, so each change of it redraws only this text.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The Unit key starts the loop once, when the clock enters the composition; it is cancelled
    // when the clock leaves, so the endless loop stops with it.
    LaunchedEffect(Unit) {
        while (true) {
            // Only hours and minutes show, but the one-second tick makes a new minute appear
            // within about a second.
            delay(1_000)
            now = System.currentTimeMillis()
        }
    }
    Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), modifier, color = Color.White)
}

/**
 * Seconds. The skip step row turns the stored milliseconds back into seconds before looking up its
 * place in this list.
 */
private val SKIP_STEP_SECONDS = listOf(5, 10, 15, 30, 60, 120)
/**
 * Minutes, matched against the skip bar length in milliseconds divided by 60,000.
 */
private val SKIP_BAR_MINUTES = listOf(1, 2, 5, 10, 15, 30)
/**
 * Percent, stored as uiTransparencyPercent.
 */
private val TRANSPARENCY_PERCENTS = listOf(0, 10, 20, 30, 40, 50, 60, 70)
/**
 * Seconds, stored as reminderPopupTimeoutSec.
 */
private val REMINDER_POPUP_SECONDS = listOf(5, 10, 15, 30, 60)

/**
 * Turns a stored list back into the text the value row edits.
 */
private fun List<String>.joined() = joinToString(", ")
/**
 * Parses the typed text back into a list: " A , ,B " becomes ["A", "B"], and blank text gives an
 * empty list, so joined and entries round-trip.
 */
private fun String.entries() = split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** The shared settings' rows of the lists, the guide, the player and the files; each click stores the next value. */
internal fun LazyListScope.paritySettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val p = state.parity
    // Every row writes through updateParity, never into the state directly.
    val set: (AppParitySettings) -> Unit = { viewModel.updateParity(it) }
    // Each click copies p as it was when the row was composed, with just one field changed.
    item { SettingRow(stringResource(R.string.settings_auto_start_boot), onOff(p.autoStartOnBoot)) { set(p.copy(autoStartOnBoot = !p.autoStartOnBoot)) } }
    item { SettingRow(stringResource(R.string.settings_auto_start_wake), onOff(p.autoStartOnWake)) { set(p.copy(autoStartOnWake = !p.autoStartOnWake)) } }
    item {
        // The value passed to nextAfter is skipStepMs() in whole seconds: 15,000 ms gives 15, and
        // the result is stored in seconds.
        SettingRow(stringResource(R.string.settings_skip_step), stringResource(R.string.settings_osd_auto_hide_option_seconds, p.skipStepMs() / 1_000)) {
            set(p.copy(skipStepSeconds = SKIP_STEP_SECONDS.nextAfter((p.skipStepMs() / 1_000).toInt())))
        }
    }
    item {
        // The skip bar value is divided by 60,000 to get whole minutes, so 300,000 ms gives 5.
        SettingRow(stringResource(R.string.settings_skip_bar_minutes), stringResource(R.string.sleep_timer_duration_minutes, p.skipBarMs() / 60_000)) {
            set(p.copy(skipBarMinutes = SKIP_BAR_MINUTES.nextAfter((p.skipBarMs() / 60_000).toInt())))
        }
    }
    item { SettingRow(stringResource(R.string.settings_overlay_clock), onOff(p.overlayClockEnabled)) { set(p.copy(overlayClockEnabled = !p.overlayClockEnabled)) } }
    item {
        // The panels timeout reuses the store's OSD auto-hide options rather than a list of its
        // own.
        SettingRow(stringResource(R.string.settings_panels_timeout), stringResource(R.string.settings_osd_auto_hide_option_seconds, p.panelsTimeoutSec)) {
            set(p.copy(panelsTimeoutSec = LocalStore.OSD_AUTO_HIDE_SECONDS_OPTIONS.nextAfter(p.panelsTimeoutSec)))
        }
    }
    item { SettingRow(stringResource(R.string.settings_info_panel_card), onOff(p.infoPanelCardStyle)) { set(p.copy(infoPanelCardStyle = !p.infoPanelCardStyle)) } }
    item { SettingRow(stringResource(R.string.settings_info_panel_clock), onOff(p.infoPanelShowClock)) { set(p.copy(infoPanelShowClock = !p.infoPanelShowClock)) } }
    item { SettingRow(stringResource(R.string.settings_info_panel_media), onOff(p.infoPanelShowMediaProps)) { set(p.copy(infoPanelShowMediaProps = !p.infoPanelShowMediaProps)) } }
    item { SettingRow(stringResource(R.string.settings_names_editor), onOff(p.namesEditorEnabled)) { set(p.copy(namesEditorEnabled = !p.namesEditorEnabled)) } }
    // Edited text is split on commas by entries(); the names editor then strips these prefixes
    // from channel names.
    item { ValueRow(stringResource(R.string.settings_name_prefixes), p.namePrefixes.joined()) { set(p.copy(namePrefixes = it.entries())) } }
    item { ValueRow(stringResource(R.string.settings_name_suffixes), p.nameSuffixes.joined()) { set(p.copy(nameSuffixes = it.entries())) } }
    item { SettingRow(stringResource(R.string.settings_show_channel_numbers), onOff(p.showChannelNumbers)) { set(p.copy(showChannelNumbers = !p.showChannelNumbers)) } }
    item { SettingRow(stringResource(R.string.settings_show_channel_names), onOff(p.showChannelNames)) { set(p.copy(showChannelNames = !p.showChannelNames)) } }
    item { SettingRow(stringResource(R.string.settings_two_line_names), onOff(p.twoLineChannelNames)) { set(p.copy(twoLineChannelNames = !p.twoLineChannelNames)) } }
    item { SettingRow(stringResource(R.string.settings_show_catchup_icon), onOff(p.showCatchupIcon)) { set(p.copy(showCatchupIcon = !p.showCatchupIcon)) } }
    item { SettingRow(stringResource(R.string.settings_ui_transparency), "${p.uiTransparencyPercent} %") { set(p.copy(uiTransparencyPercent = TRANSPARENCY_PERCENTS.nextAfter(p.uiTransparencyPercent))) } }
    // The guide row choices are 5 to 12, and the current value is the clamped count, not the raw
    // stored one.
    item { SettingRow(stringResource(R.string.settings_guide_rows), p.guideRowCountClamped().toString()) { set(p.copy(guideRowCount = (5..12).toList().nextAfter(p.guideRowCountClamped()))) } }
    item { SettingRow(stringResource(R.string.settings_guide_preview), onOff(p.previewEnabled)) { set(p.copy(previewEnabled = !p.previewEnabled)) } }
    item { SettingRow(stringResource(R.string.settings_guide_autoplay_preview), onOff(p.autoplayGuidePreview)) { set(p.copy(autoplayGuidePreview = !p.autoplayGuidePreview)) } }
    item { SettingRow(stringResource(R.string.settings_epg_stay_on_guide), onOff(p.stayOnGuide)) { set(p.copy(stayOnGuide = !p.stayOnGuide)) } }
    // The folder value is stored as typed, with only surrounding blanks trimmed.
    item { ValueRow(stringResource(R.string.settings_dvr_choose_folder), p.downloadFolderUri) { set(p.copy(downloadFolderUri = it.trim())) } }
    item {
        SettingRow(stringResource(R.string.settings_reminder_popup_timeout), stringResource(R.string.settings_osd_auto_hide_option_seconds, p.reminderPopupTimeoutSec)) {
            set(p.copy(reminderPopupTimeoutSec = REMINDER_POPUP_SECONDS.nextAfter(p.reminderPopupTimeoutSec)))
        }
    }
    // These two labels come from the shared strings for p.locale, not from the app's R.string
    // resources.
    AppStringsProvider.forLocale(p.locale).let { s ->
        item { ValueRow(s.networkBackupPathLabel, p.backupNetworkPath) { set(p.copy(backupNetworkPath = it.trim())) } }
        item { SettingRow(s.backupAutoExport, onOff(p.backupAutoExportEnabled)) { set(p.copy(backupAutoExportEnabled = !p.backupAutoExportEnabled)) } }
    }
}
