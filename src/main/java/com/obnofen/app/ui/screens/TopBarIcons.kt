package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.obnofen.app.ui.ObnofenViewModel

/**
 * Top-bar buttons in a fixed order: command palette, settings, panel, add.
 */
private class TopBarIcons(private val viewModel: ObnofenViewModel) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Keyed on the view model, so each handler stays the same instance across recompositions
        // and is rebuilt only when the view model changes.
        val commandPalette = remember(viewModel) { OpenCommandPalette(viewModel) }
        IconButton(
            onClick = commandPalette,
            content = `ComposableSingletons$ObnofenScreensKt`.`lambda-17`,
        )
        val settings = remember(viewModel) { OpenSettings(viewModel) }
        IconButton(
            onClick = settings,
            content = `ComposableSingletons$ObnofenScreensKt`.`lambda-18`,
        )
        val panel = remember(viewModel) { OpenPanelDialog(viewModel) }
        IconButton(
            onClick = panel,
            content = `ComposableSingletons$ObnofenScreensKt`.`lambda-19`,
        )
        val addDialog = remember(viewModel) { OpenAddDialog(viewModel) }
        IconButton(
            onClick = addDialog,
            content = `ComposableSingletons$ObnofenScreensKt`.`lambda-20`,
        )
    }
}
