package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R

/** A focusable D-pad button of the TV screens. */
@Composable
internal fun TvActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
}

/** The TV home actions: panel, add playlist, QR setup, settings. */
@Composable
internal fun TvActionRow(
    onOpenPanel: () -> Unit,
    onAddPlaylist: () -> Unit,
    onQrSetup: () -> Unit,
    onSettings: () -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TvActionButton(stringResource(R.string.sync_panel), onOpenPanel)
        TvActionButton(stringResource(R.string.add_playlist), onAddPlaylist)
        TvActionButton(stringResource(R.string.quick_setup), onQrSetup)
        TvActionButton(stringResource(R.string.settings), onSettings)
    }
}
