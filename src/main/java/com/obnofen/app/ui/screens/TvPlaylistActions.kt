/*
 * Lazy-list item body that shows the TV action row and wires its four callbacks to view model
 * methods, such as opening the add-playlist or QR setup dialog.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obnofen.app.ui.ObnofenViewModel

internal class TvPlaylistActions(
    private val viewModel: ObnofenViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TvActionRow(
            onOpenPanel = viewModel::openPanelDialog,
            onAddPlaylist = viewModel::openAddDialog,
            onQrSetup = viewModel::openQrSetupDialog,
            onSettings = viewModel::openSettings,
        )
    }
}
