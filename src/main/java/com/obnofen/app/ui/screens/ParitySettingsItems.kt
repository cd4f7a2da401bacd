package com.obnofen.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.settings.ChannelNameEditor
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.settings.AppParitySettings

/** The channel's name as the names editor shows it (its prefixes and suffixes taken off when it is on). */
internal fun AppParitySettings.channelDisplayName(channel: Channel): String =
    ChannelNameEditor.displayName(channel.name, namePrefixes, nameSuffixes, namesEditorEnabled)

private fun List<String>.joined() = joinToString(", ")
private fun String.entries() = split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** The shared settings' rows of the lists, the guide, the player and the files; each click stores the next value. */
internal fun LazyListScope.paritySettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val p = state.parity
    val set: (AppParitySettings) -> Unit = { viewModel.updateParity(it) }
    item { SettingRow(stringResource(R.string.settings_names_editor), onOff(p.namesEditorEnabled)) { set(p.copy(namesEditorEnabled = !p.namesEditorEnabled)) } }
    item { ValueRow(stringResource(R.string.settings_name_prefixes), p.namePrefixes.joined()) { set(p.copy(namePrefixes = it.entries())) } }
    item { ValueRow(stringResource(R.string.settings_name_suffixes), p.nameSuffixes.joined()) { set(p.copy(nameSuffixes = it.entries())) } }
}
