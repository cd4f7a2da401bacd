/*
 * Probing walks the playlist's channels one at a time. While it runs it writes probeProgress into
 * the UI state, and when it finishes it writes a probeSummary and two pending suggestion lists.
 * The settings rows read those fields, and each apply or dismiss action empties its list before
 * anything else. The conflict dialog's answer reads and clears pendingRemoteHealthSync, writes the
 * chosen result into the store, and then pushes the store's health data to the panel. The
 * channel-row helper turns the stored health status for a channel into one of three labels.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.failover.FailoverHealthMerge
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.health.formatHealthProbeBulkProgress
import com.obnofen.shared.health.formatHealthProbeProgress
import com.obnofen.shared.health.formatHealthProbeSummary
import com.obnofen.shared.health.summarizeHealthProbeStatuses
import com.obnofen.shared.panel.HealthSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The settings' failover and health rows, the panel's failover conflict question, and their actions.

/** Failover suggestions for this playlist or across playlists, the playlist probe and what it found to approve. */
internal fun LazyListScope.failoverHealthSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // The only difference between this row and the next is the argument to autoSuggestFailover.
    item { SettingRow(stringResource(R.string.settings_stream_failover_suggest), null) { viewModel.autoSuggestFailover(false) } }
    item { SettingRow(stringResource(R.string.settings_stream_failover_suggest_all), null) { viewModel.autoSuggestFailover(true) } }
    // probeProgress is passed as the row's second argument. It is null when no probe is running.
    item { SettingRow(stringResource(R.string.settings_health_probe_playlist), state.probeProgress, viewModel::probePlaylistHealth) }
    // The summary row stays until dismissed, and a new probe clears it when the probe starts.
    state.probeSummary?.let { summary ->
        item { Choice(summary, R.string.settings_health_probe_summary_dismiss to { viewModel.show { it.copy(probeSummary = null) } }) }
    }
    // Counts one per pending alternate, while the group-member row below sums the member lists of
    // its suggestions.
    if (state.pendingHealthAlternates.isNotEmpty()) item {
        Choice(
            stringResource(R.string.settings_health_alternates_pending, state.pendingHealthAlternates.size),
            R.string.settings_health_alternates_apply to viewModel::applyHealthAlternates,
            R.string.settings_health_alternates_dismiss to { viewModel.show { it.copy(pendingHealthAlternates = emptyList()) } },
        )
    }
    if (state.pendingHealthGroupMembers.isNotEmpty()) item {
        Choice(
            stringResource(R.string.settings_health_group_members_pending, state.pendingHealthGroupMembers.sumOf { it.members.size }),
            R.string.settings_health_group_members_apply to viewModel::applyHealthGroupMembers,
            R.string.settings_health_group_members_dismiss to { viewModel.show { it.copy(pendingHealthGroupMembers = emptyList()) } },
        )
    }
}

/**
 * Builds one button per label and action pair, in the order given.
 */
@Composable
private fun Choice(text: String, vararg actions: Pair<Int, () -> Unit>) {
    ListItem(
        headlineContent = { Text(text) },
        supportingContent = { Row { actions.forEach { (label, action) -> TextButton(action) { Text(stringResource(label)) } } } },
    )
}

/** Asks whether this device's failover groups or the panel's stay, when the two differ. */
@Composable
internal fun FailoverSyncConflictDialog(report: HealthSync.FailoverSyncConflictReport, viewModel: ObnofenViewModel) {
    // Dismissing answers null, which drops the remote data and changes neither side.
    AlertDialog(
        onDismissRequest = { viewModel.answerFailoverSyncConflict(null) },
        text = { Text(stringResource(R.string.settings_failover_sync_conflict, report.conflictCount)) },
        confirmButton = {
            Row {
                TextButton({ viewModel.answerFailoverSyncConflict(true) }) { Text(stringResource(R.string.settings_failover_sync_keep_local)) }
                TextButton({ viewModel.answerFailoverSyncConflict(false) }) { Text(stringResource(R.string.settings_failover_sync_use_remote)) }
            }
        },
        dismissButton = { TextButton({ viewModel.answerFailoverSyncConflict(null) }) { Text(stringResource(R.string.settings_failover_sync_dismiss)) } },
    )
}

/** A channel row's second line: its group and, once probed, its health. */
@Composable
internal fun channelGroupAndHealth(state: ObnofenUiState): (Channel) -> String {
    // These labels are looked up during composition because the returned lambda runs where
    // stringResource cannot be called.
    val alive = stringResource(R.string.health_status_alive)
    val dead = stringResource(R.string.health_status_dead)
    val unknown = stringResource(R.string.health_status_unknown)
    return { channel ->
        val health = when (state.channelHealth["${state.selectedPlaylist?.id}|${channel.id}"]) {
            // A channel with no stored status gets no health text.
            null -> null
            StreamHealthStatus.ALIVE -> alive
            // DRM shares the unknown label, and every status other than the three named ones shows
            // as dead.
            StreamHealthStatus.UNKNOWN, StreamHealthStatus.DRM -> unknown
            else -> dead
        }
        // A blank group or blank health label is dropped, so a channel with neither gives an empty
        // string; otherwise the two are joined with a middle dot.
        listOfNotNull(channel.group, health).filter { it.isNotBlank() }.joinToString(" · ")
    }
}

/**
 * Probes each channel of the selected playlist in turn, showing which one, then the summary; the alive
 * alternate URLs and group members found wait for approval.
 */
internal fun ObnofenViewModel.probePlaylistHealth() {
    // Channels are deduplicated by id, so a channel listed in two visible groups is probed once.
    val playlist = state.value.selectedPlaylist ?: return
    val channels = visibleChannelGroups().flatMap { it.channels }.distinctBy { it.id }
    // This string is read before launching and is used as the template for each progress line.
    val progress = application.getString(R.string.settings_health_probe_progress)
    viewModelScope.launch {
        // Clears the previous summary before the first probe.
        show { it.copy(probeSummary = null) }
        // mapIndexed runs the suspending probes one after another and updates the progress before
        // each. For example, the third of 40 channels shows as 3 of 40 with that channel's name.
        val entries = channels.mapIndexed { index, channel ->
            show { it.copy(probeProgress = formatHealthProbeProgress(formatHealthProbeBulkProgress(index + 1, channels.size, channel.name), progress)) }
            probeChannelHealthEntries(channel)
        }
        // An entry list can hold entries for ids other than the probed channel's, and all of them
        // feed both suggestion lists.
        val found = entries.flatten()
        // One status a channel, its own stream's; a channel that could not be probed counts as unknown.
        val statuses = channels.zip(entries) { channel, probed -> probed.firstOrNull { it.channelId == channel.id }?.status ?: StreamHealthStatus.UNKNOWN }
        // The failover config is loaded once, after every probe has finished.
        val config = store.loadFailoverConfig()
        // Alternates are matched against the current state's channel groups, but group members
        // only against the probed channels, each paired with this playlist's id.
        show {
            it.copy(
                probeProgress = null,
                probeSummary = formatHealthProbeSummary(summarizeHealthProbeStatuses(statuses), application.getString(R.string.settings_health_probe_summary)),
                pendingHealthAlternates = FailoverHealthMerge.suggestAlternatesFromHealth(
                    found, it.channelGroups.flatMap { group -> group.channels }.map { channel -> channel.toSharedModel() }, config.alternates,
                ),
                pendingHealthGroupMembers = FailoverHealthMerge.suggestGroupMembersFromHealth(config, found, channels.map { playlist.id to it.toSharedModel() }),
            )
        }
    }
}

/**
 * The list is copied before show clears it, so the edit still receives the suggestions.
 */
internal fun ObnofenViewModel.applyHealthAlternates() {
    val alternates = state.value.pendingHealthAlternates
    show { it.copy(pendingHealthAlternates = emptyList()) }
    editFailoverStore { alternates.forEach { addChannelAlternate(it) } }
}

/**
 * As with alternates, the suggestions are copied before show clears them.
 */
internal fun ObnofenViewModel.applyHealthGroupMembers() {
    val suggestions = state.value.pendingHealthGroupMembers
    show { it.copy(pendingHealthGroupMembers = emptyList()) }
    editFailover { FailoverHealthMerge.applyGroupMemberSuggestions(it, suggestions) }
}

/**
 * Answers the panel's conflicting failover database: [keepLocal] true merges only its health entries,
 * false takes it whole, null leaves both as they are. What is kept goes back to the panel.
 */
internal fun ObnofenViewModel.answerFailoverSyncConflict(keepLocal: Boolean?) {
    // The pending conflict and remote data are cleared whatever the answer.
    val remote = state.value.pendingRemoteHealthSync
    show { it.copy(pendingFailoverSyncConflict = null, pendingRemoteHealthSync = null) }
    if (remote == null || keepLocal == null) return
    viewModelScope.launch {
        // The store write finishes before the counts refresh and before the push, so the panel
        // receives the database as it stands after the merge or replacement.
        if (keepLocal) store.applyHealthEntriesMerge(remote) else store.applyHealthSyncDto(remote)
        refreshFailoverConfigCounts()
        // The push runs on the IO dispatcher, and runCatching swallows any failure; the local
        // write stays as it is.
        runCatching { withContext(Dispatchers.IO) { panelRepository.pushChannelHealth(store.toHealthSyncDto()) } }
    }
}
