package com.obnofen.app.ui.screens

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.rememberIcalExportLauncher
import com.obnofen.shared.epg.EpgDayMath.DAY_MS

/** The start of the Monday of [nowMs]'s week (days counted as the guide counts them, from the epoch, a Thursday). */
internal fun mondayStartMs(nowMs: Long): Long {
    val day = Math.floorDiv(nowMs, DAY_MS)
    return (day - Math.floorMod(day + 3, 7L)) * DAY_MS
}

/** Settings rows of the EPG: keyword alerts (list, add, remove) and the unmapped channels report. */
fun LazyListScope.epgSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item { ScreenHeader(stringResource(R.string.settings_epg_keyword_alerts_section)) }
    if (state.epgKeywordAlerts.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.settings_epg_keyword_alerts_empty)) }) }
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
    item {
        var keyword by remember { mutableStateOf("") }
        Row(Modifier.padding(horizontal = 16.dp)) {
            OutlinedTextField(keyword, { keyword = it }, label = { Text(stringResource(R.string.settings_epg_keyword_add_label)) }, modifier = Modifier.weight(1f))
            TextButton({ viewModel.addEpgKeywordAlert(keyword); keyword = "" }) { Text(stringResource(R.string.settings_epg_keyword_add)) }
        }
    }
    item { SettingRow(stringResource(R.string.command_epg_unmapped_report), null) { viewModel.show { it.copy(epgUnmappedReportVisible = true) } } }
}

/** The channels without programmes, each with its suggested EPG id to map it to; all suggestions apply at once. */
@Composable
internal fun EpgUnmappedReportDialog(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val channels = state.channelGroups.flatMap { it.channels }.associateBy { it.id }
    val entries = remember(state.channelGroups, state.epgPrograms) { viewModel.epgUnmappedReport() }
    val close = { viewModel.show { it.copy(epgUnmappedReportVisible = false) } }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.epg_unmapped_report_title)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                entries.forEach { entry ->
                    ListItem(
                        headlineContent = { Text(entry.channelName) },
                        supportingContent = {
                            Text(entry.suggestedEpgId?.let { stringResource(R.string.epg_unmapped_report_suggestion, it, entry.suggestedProgramCount) }
                                ?: stringResource(R.string.epg_unmapped_report_no_suggestion))
                        },
                        trailingContent = entry.suggestedEpgId?.let { epgId ->
                            { TextButton({ channels[entry.channelId]?.let { viewModel.setChannelEpgId(it, epgId) } }) { Text(stringResource(R.string.epg_unmapped_report_map)) } }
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
    val export = rememberIcalExportLauncher(viewModel, channel)
    TextButton(export) { Text(stringResource(R.string.epg_export_channel_ical)) }
}
