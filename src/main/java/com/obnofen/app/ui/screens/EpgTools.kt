/*
 * Builds the EPG settings rows and the mapping report dialog, plus a helper for the start of the
 * week and an iCal export button. The settings rows read keyword alerts, channel overrides and
 * channel groups from the UI state, and send every change to the view model. The report dialog
 * combines the view model's unmapped report with all channels and programmes converted to shared
 * models. It changes mappings only through editChannelOverrides, using ChannelOverrideTools
 * functions, or through setChannelEpgId and applyEpgAutoMappings. Whether the report is visible,
 * and whether it shows only unmapped channels, are UI-state flags set through viewModel.show.
 */
package com.obnofen.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.rememberIcalExportLauncher
import com.obnofen.app.ui.components.rememberTextDocumentExportLauncher
import com.obnofen.app.ui.components.rememberTextDocumentImportLauncher
import com.obnofen.shared.epg.EpgDayMath.DAY_MS
import com.obnofen.shared.epg.buildEpgMappingCsvRows
import com.obnofen.shared.epg.countUnmappedEpgChannels
import com.obnofen.shared.epg.epgMappingImportMappings
import com.obnofen.shared.epg.filterUnmappedEpgChannels
import com.obnofen.shared.epg.formatEpgMappingCsv
import com.obnofen.shared.epg.parseEpgMappingCsv
import com.obnofen.shared.playlist.ChannelOverrideTools
import java.util.TimeZone

/** The local midnight that starts the Monday of [nowMs]'s week (days counted from the epoch, a Thursday). */
internal fun mondayStartMs(nowMs: Long): Long {
    // Adding the zone offset at nowMs moves the time to local time, and floorDiv then counts whole
    // local days from the epoch, rounding down for instants before it.
    val offset = TimeZone.getDefault().getOffset(nowMs)
    val day = Math.floorDiv(nowMs + offset, DAY_MS)
    // (day + 3) mod 7 is the number of days since Monday. For example, day 3, a Sunday, gives 6
    // and steps back to day −3, a Monday, while day 4, a Monday, gives 0 and stays. Subtracting
    // the offset turns that local midnight back into epoch milliseconds.
    return (day - Math.floorMod(day + 3, 7L)) * DAY_MS - offset
}

/** Settings rows of the EPG: keyword alerts (list, add, remove), the mapping report and the channel overrides (each reverts, or all). */
fun LazyListScope.epgSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item { ScreenHeader(stringResource(R.string.settings_epg_keyword_alerts_section)) }
    // An empty alert list shows only this placeholder; the add row below still appears.
    if (state.epgKeywordAlerts.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.settings_epg_keyword_alerts_empty)) }) }
    // Rows are keyed by alert id, so removing one alert keeps the other rows' state in place.
    state.epgKeywordAlerts.forEach { alert ->
        item(key = "keyword-${alert.id}") {
            ListItem(
                headlineContent = { Text(alert.keyword) },
                trailingContent = {
                    TextButton({ viewModel.removeEpgKeywordAlert(alert.id) }) { Text(stringResource(R.string.settings_epg_keyword_remove)) }
                },
            )
        }
    }
    // The remember inside this item's own composable lambda keeps the typed keyword across
    // recompositions of the list.
    item {
        var keyword by remember { mutableStateOf("") }
        Row(Modifier.padding(horizontal = 16.dp)) {
            OutlinedTextField(keyword, { keyword = it }, label = { Text(stringResource(R.string.settings_epg_keyword_add_label)) }, modifier = Modifier.weight(1f))
            // The keyword goes to the view model exactly as typed, blank text included, and the
            // field clears at once.
            TextButton({ viewModel.addEpgKeywordAlert(keyword); keyword = "" }) { Text(stringResource(R.string.settings_epg_keyword_add)) }
        }
    }
    // This only sets epgUnmappedReportVisible in the UI state.
    item { SettingRow(stringResource(R.string.command_epg_unmapped_report), null) { viewModel.show { it.copy(epgUnmappedReportVisible = true) } } }
    item { ScreenHeader(stringResource(R.string.settings_channel_overrides_title)) }
    if (state.channelOverrides.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.settings_channel_overrides_empty)) }) }
    // Maps channel id to name across all groups, for overrides that have no name of their own. If
    // an id appears in two groups, the later group's name wins. The row falls back further to the
    // raw channel id.
    val names = state.channelGroups.flatMap { it.channels }.associate { it.id to it.name }
    state.channelOverrides.forEach { override ->
        item(key = "override-${override.channelId}") {
            // With no EPG id on the override, supportingContent is null, so the row has no second
            // line. Revert passes clearOverride the callback's first argument and the existing
            // overrides, and ignores the middle argument.
            ListItem(
                headlineContent = { Text(override.name ?: names[override.channelId] ?: override.channelId) },
                supportingContent = override.epgId?.let { { Text(stringResource(R.string.settings_channel_overrides_epg, it)) } },
                trailingContent = {
                    TextButton({ viewModel.editChannelOverrides({ id, _, existing -> ChannelOverrideTools.clearOverride(id, override.channelId, existing) }) }) {
                        Text(stringResource(R.string.settings_channel_overrides_revert))
                    }
                },
            )
        }
    }
    // Revert-all appears only when at least one override exists.
    if (state.channelOverrides.isNotEmpty()) item {
        SettingRow(stringResource(R.string.settings_channel_overrides_revert_all), null) {
            viewModel.editChannelOverrides({ id, _, existing -> ChannelOverrideTools.clearAllForPlaylist(id, existing) })
        }
    }
}

/**
 * The mapping report: the channels (all, or only those without programmes) with the suggested EPG id of each unmapped
 * one to map it to; all suggestions apply at once. The mapping exports to and imports from CSV, and clears.
 */
@Composable
internal fun EpgUnmappedReportDialog(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val context = LocalContext.current
    // Maps the app's Channel objects by id from the groups. The export uses them, and Map looks
    // one up so a shared-model row can become a Channel for setChannelEpgId.
    val channels = state.channelGroups.flatMap { it.channels }.associateBy { it.id }
    // The report is recomputed only when the groups or programmes change. When keyed by channel
    // id, a later entry for the same id replaces an earlier one.
    val entries = remember(state.channelGroups, state.epgPrograms) { viewModel.epgUnmappedReport() }.associateBy { it.channelId }
    // All channels are converted again only when the groups or overrides change, and the
    // programmes only when they change. Both feed the filter and the unmapped count.
    val all = remember(state.channelGroups, state.channelOverrides) { viewModel.allChannels().map { it.toSharedModel() } }
    val programs = remember(state.epgPrograms) { state.epgPrograms.map { it.toSharedModel() } }
    // When unmapped-only is on, the shared filter narrows the rows to channels it finds without
    // programmes; otherwise every channel shows.
    val shown = if (state.epgUnmappedOnly) filterUnmappedEpgChannels(all, programs) else all
    val close = { viewModel.show { it.copy(epgUnmappedReportVisible = false) } }
    val playlistId = state.selectedPlaylist?.id.orEmpty()
    // The CSV lists every channel from the groups, and the map handed to the row builder holds
    // only overrides that set an EPG id, from channel id to EPG id.
    val export = rememberTextDocumentExportLauncher(viewModel, "text/csv", stringResource(R.string.epg_map_export_success), R.string.epg_map_import_failed) {
        val mapped = state.channelOverrides.mapNotNull { o -> o.epgId?.let { o.channelId to it } }.toMap()
        formatEpgMappingCsv(playlistId, buildEpgMappingCsvRows(channels.values.map { it.toSharedModel() }, mapped))
    }
    // These strings are read here during composition because the import callback runs outside it,
    // where stringResource cannot be called.
    val importEmpty = stringResource(R.string.epg_map_import_empty)
    val imported = stringResource(R.string.epg_map_import_success)
    // Imported rows that yield no mappings only raise a toast and leave the overrides untouched.
    // Otherwise all mappings persist in one editChannelOverrides call, and its trailing lambda
    // shows the success toast.
    val import = rememberTextDocumentImportLauncher(viewModel, R.string.epg_map_import_failed) { text ->
        val mappings = epgMappingImportMappings(parseEpgMappingCsv(text).rows)
        if (mappings.isEmpty()) Toast.makeText(context, importEmpty, Toast.LENGTH_SHORT).show()
        else viewModel.editChannelOverrides({ id, raw, existing -> ChannelOverrideTools.persistBulkEpgOverrides(id, raw, mappings, existing) }) {
            Toast.makeText(context, imported, Toast.LENGTH_SHORT).show()
        }
    }
    // Clearing first asks through a second dialog drawn over the report.
    var confirmClear by remember { mutableStateOf(false) }
    val cleared = stringResource(R.string.epg_map_cleared)
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            text = { Text(stringResource(R.string.epg_map_clear_all_confirm)) },
            confirmButton = {
                TextButton({
                    // The flag is reset before the edit starts, so the question closes at once
                    // whatever the edit takes.
                    confirmClear = false
                    viewModel.editChannelOverrides({ id, raw, existing -> ChannelOverrideTools.clearEpgOverridesForPlaylist(id, raw, existing) }) {
                        Toast.makeText(context, cleared, Toast.LENGTH_SHORT).show()
                    }
                }) { Text(stringResource(R.string.epg_map_clear_all)) }
            },
            dismissButton = { TextButton({ confirmClear = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.epg_unmapped_report_title)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Toggling flips epgUnmappedOnly in the UI state. Close leaves this flag set, so
                // the choice is still in place when the report opens again.
                TextButton({ viewModel.show { it.copy(epgUnmappedOnly = !it.epgUnmappedOnly) } }) {
                    Text(if (state.epgUnmappedOnly) stringResource(R.string.epg_unmapped_all)
                        else stringResource(R.string.epg_unmapped_filter, countUnmappedEpgChannels(all, programs)))
                }
                Row {
                    TextButton({ export("epg-mapping.csv") }) { Text(stringResource(R.string.epg_map_export)) }
                    TextButton(import) { Text(stringResource(R.string.epg_map_import)) }
                    TextButton({ confirmClear = true }) { Text(stringResource(R.string.epg_map_clear_all)) }
                }
                shown.forEach { channel ->
                    val entry = entries[channel.id]
                    // The second line has three cases. An entry with a suggestion shows that EPG
                    // id and its programme count. An entry without one says there is no
                    // suggestion. A channel with no entry shows its current EPG id, or its own id
                    // when it has none. Map appears only with a suggestion and sets the EPG id of
                    // that one channel.
                    ListItem(
                        headlineContent = { Text(channel.name) },
                        supportingContent = {
                            Text(entry?.suggestedEpgId?.let { stringResource(R.string.epg_unmapped_report_suggestion, it, entry.suggestedProgramCount) }
                                ?: if (entry != null) stringResource(R.string.epg_unmapped_report_no_suggestion)
                                else stringResource(R.string.settings_channel_overrides_epg, channel.epgId ?: channel.id))
                        },
                        trailingContent = entry?.suggestedEpgId?.let { epgId ->
                            { TextButton({ channels[channel.id]?.let { viewModel.setChannelEpgId(it, epgId) } }) { Text(stringResource(R.string.epg_unmapped_report_map)) } }
                        },
                    )
                }
            }
        },
        confirmButton = {
            TextButton({ viewModel.applyEpgAutoMappings(); close() }) { Text(stringResource(R.string.epg_unmapped_report_apply_all)) }
        },
        dismissButton = { TextButton(close) { Text(stringResource(R.string.epg_close)) } },
    )
}

/** Exports [channel]'s programmes to an iCal file the user picks. */
@Composable
internal fun EpgIcalExportButton(viewModel: ObnofenViewModel, channel: Channel) {
    // The launcher does the file picking and writing; the button only starts it.
    val export = rememberIcalExportLauncher(viewModel, channel)
    TextButton(export) { Text(stringResource(R.string.epg_export_channel_ical)) }
}
