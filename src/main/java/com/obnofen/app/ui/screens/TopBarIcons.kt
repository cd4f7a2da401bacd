/*
 * Lays out the top bar's five action buttons, each pairing an icon and localized description with
 * a view model action. Four of them use the small callback classes from this package; the export
 * button gets its handler from rememberM3uSnapshotExportLauncher.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R

import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.rememberM3uSnapshotExportLauncher

/**
 * Top-bar buttons in a fixed order: command palette, settings, panel, M3U export, add.
 */
internal class TopBarIcons(private val viewModel: ObnofenViewModel) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Keyed on viewModel, remember reuses one callback instance across recompositions and
        // builds a new one only if the view model changes; the same pattern repeats for the
        // buttons below.
        val commandPalette = remember(viewModel) { OpenCommandPalette(viewModel) }
        IconButton(
            onClick = commandPalette,
            content = { Icon(Icons.Default.Search, stringResource(R.string.command_palette_title)) },
        )
        val settings = remember(viewModel) { OpenSettings(viewModel) }
        IconButton(
            onClick = settings,
            content = { Icon(Icons.Default.Settings, stringResource(R.string.settings)) },
        )
        val panel = remember(viewModel) { OpenPanelDialog(viewModel) }
        IconButton(
            onClick = panel,
            content = { Icon(Icons.Default.Cloud, stringResource(R.string.sync_panel)) },
        )
        // collectAsState re-reads state on every change, so selecting another playlist recomposes
        // and hands the launcher the new id; with no playlist selected the id passed is null.
        val exportM3u = rememberM3uSnapshotExportLauncher(viewModel, viewModel.state.collectAsState().value.selectedPlaylist?.id)
        IconButton(
            onClick = exportM3u,
            content = { Icon(Icons.Default.FileDownload, stringResource(R.string.m3u_export_offline)) },
        )
        val addDialog = remember(viewModel) { OpenAddDialog(viewModel) }
        IconButton(
            onClick = addDialog,
            content = { Icon(Icons.Default.Add, stringResource(R.string.add_playlist)) },
        )
    }
}
