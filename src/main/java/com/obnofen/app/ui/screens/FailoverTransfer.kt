/*
 * Exports the failover groups and alternates as JSON and imports such a file in two steps. Reading
 * a file decodes it and stores the raw JSON, a preview and any error in the UI state. Confirming
 * decodes the stored JSON again and applies it. The merge-or-replace choice is kept in the state,
 * so flipping it re-runs the preview on the same JSON. Confirming does nothing until a preview has
 * stored the JSON. A separate suspend function builds member display names per playlist, and the
 * composable loads them only while the failover manager is shown.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.playlist.ChannelRules
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.rememberTextDocumentExportLauncher
import com.obnofen.app.ui.components.rememberTextDocumentImportLauncher
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverConfigCodec
import com.obnofen.shared.failover.FailoverGroupDto

// The failover manager's export, import (merge or replace) and member names.

/** The failover groups and alternates as a file ([FailoverConfigCodec]). */
internal fun ObnofenViewModel.exportFailoverConfig(): String =
    FailoverConfigCodec.encode(FailoverConfig(state.value.failoverGroups, state.value.failoverAlternates))

/** Reads an exported failover file and shows what importing it would give (merged, or replacing with [replace]). */
internal fun ObnofenViewModel.previewFailoverImport(json: String, replace: Boolean = state.value.failoverImportReplace) {
    // Any exception from decoding becomes null. The state update below turns null into an error
    // message and no preview, which keeps Apply disabled.
    val incoming = runCatching { FailoverConfigCodec.decode(json) }.getOrNull()
    // The preview compares against this snapshot of the groups and alternates as they are now.
    val current = FailoverConfig(state.value.failoverGroups, state.value.failoverAlternates)
    show {
        // The JSON is stored even when it failed to decode. Only the preview being null tells the
        // dialog that nothing can be applied.
        it.copy(
            showFailoverImport = true,
            failoverImportJson = json,
            failoverImportReplace = replace,
            failoverImportPreview = incoming?.let { config -> FailoverConfigCodec.preview(current, config, replace) },
            failoverImportError = if (incoming == null) application.getString(R.string.failover_import_failed) else null,
        )
    }
}

/**
 * The replace flag is left as it was. The next import's preview takes its default from the state,
 * so it starts with the last choice.
 */
internal fun ObnofenViewModel.closeFailoverImport() = show {
    it.copy(showFailoverImport = false, failoverImportJson = null, failoverImportPreview = null, failoverImportError = null)
}

/**
 * The JSON is decoded again instead of reusing the preview, so what is applied matches the stored
 * text and the replace flag read from the same snapshot.
 */
internal fun ObnofenViewModel.confirmFailoverImport() {
    val s = state.value
    // Both a missing JSON and a failed decode return here, before anything is edited, and the
    // dialog stays open.
    val incoming = s.failoverImportJson?.let { runCatching { FailoverConfigCodec.decode(it) }.getOrNull() } ?: return
    editFailover { current -> FailoverConfigCodec.apply(current, incoming, s.failoverImportReplace) }
    // Closing runs only after the edit, which also clears the stored JSON and preview.
    closeFailoverImport()
}

/** Names of failover members, "playlistId|channelId" to the name the member's own playlist shows. */
internal suspend fun ObnofenViewModel.failoverMemberNames(groups: List<FailoverGroupDto>): Map<String, String> {
    // All playlists are read once, and each member playlist is then looked up in this list.
    val playlists = store.getPlaylists()
    // Distinct playlist ids mean each playlist's cache and rules are loaded once, however many
    // members it has. A member whose playlist is no longer stored gets no entries.
    return groups.flatMap { it.members }.map { it.playlistId }.distinct().flatMap { playlistId ->
        val playlist = playlists.firstOrNull { it.id == playlistId } ?: return@flatMap emptyList()
        // A missing cache or an undecodable payload gives an empty group list, so the rules are
        // applied to no channels.
        val raw = store.getChannelCache(playlistId)
            ?.let { runCatching { ChannelCache.decodeChannelLoad(it.jsonPayload).groups }.getOrNull() } ?: emptyList()
        // showHidden = true lets hidden channels still be named. Every channel of the playlist
        // gets an entry, not only members, and toMap keeps the last name for a repeated key.
        ChannelRules.load(store, playlistId).apply(raw, playlist, showHidden = true)
            .flatMap { it.channels }.map { "$playlistId|${it.id}" to it.name }
    }.toMap()
}

/** What importing a failover file gives, merged into the current groups or replacing them. */
@Composable
internal fun FailoverImportDialog(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Null before any successful decode, which hides the stats and the replace toggle.
    val preview = state.failoverImportPreview
    AlertDialog(
        onDismissRequest = { viewModel.closeFailoverImport() },
        title = { Text(stringResource(R.string.settings_failover_import_title)) },
        text = {
            Column {
                // The error text comes before the stats. When decoding failed, only the error
                // shows.
                state.failoverImportError?.let { Text(it) }
                if (preview != null) {
                    Text(
                        stringResource(
                            R.string.settings_failover_import_preview_stats,
                            preview.incomingGroupCount, preview.incomingAlternateCount, preview.mergedGroupCount, preview.mergedAlternateCount,
                        ),
                    )
                    // Toggling re-runs the preview with the flipped flag, which recomputes the
                    // merged counts and stores the new flag in the state.
                    val toggle = { viewModel.previewFailoverImport(state.failoverImportJson.orEmpty(), !state.failoverImportReplace) }
                    // The row and the checkbox both call toggle, so tapping the label or the box
                    // flips the choice the same way.
                    Row(Modifier.clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(state.failoverImportReplace, { toggle() })
                        Text(stringResource(R.string.settings_failover_import_replace))
                    }
                }
            }
        },
        confirmButton = {
            TextButton({ viewModel.confirmFailoverImport() }, enabled = preview != null) { Text(stringResource(R.string.settings_failover_import_apply)) }
        },
        dismissButton = { TextButton({ viewModel.closeFailoverImport() }) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * Bundles the two launchers and the name map so the failover manager dialog can take them as one
 * value.
 */
internal class FailoverTransferActions(val export: () -> Unit, val import: () -> Unit, val memberNames: Map<String, String>)

/** The failover manager's export and import launchers, and its members' names across playlists. */
@Composable
internal fun rememberFailoverTransfer(state: ObnofenUiState, viewModel: ObnofenViewModel): FailoverTransferActions {
    /**
     * produceText runs when the export is launched, so the file holds the groups as they are at
     * that moment.
     */
    val launchExport = rememberTextDocumentExportLauncher(
        viewModel = viewModel,
        mimeType = "application/json",
        successMessage = stringResource(R.string.failover_export_success),
        failureFallbackRes = R.string.failover_export_failed,
        produceText = { viewModel.exportFailoverConfig() },
    )
    /**
     * Read text goes to the preview using the state's current replace flag as its default.
     */
    val launchImport = rememberTextDocumentImportLauncher(viewModel, R.string.failover_import_failed) { viewModel.previewFailoverImport(it) }
    /**
     * The producer restarts when the groups or the manager's visibility change. It loads names
     * only while the manager is shown; otherwise the last loaded map stays, starting from an empty
     * map.
     */
    val names by produceState(emptyMap<String, String>(), state.failoverGroups, state.showFailoverManager) {
        if (state.showFailoverManager) value = viewModel.failoverMemberNames(state.failoverGroups)
    }
    /**
     * A new actions object is built only when a launcher or the name map changes. The export
     * always suggests the same file name.
     */
    return remember(launchExport, launchImport, names) {
        FailoverTransferActions({ launchExport("obnofen-failover.json") }, launchImport, names)
    }
}
