/*
 * Adds the settings row for the UDP proxy, with a text dialog that edits it and saves the trimmed
 * value through ObnofenViewModel.updateParity.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

/** The player helpers' settings: the UDP proxy (host:port) udp:// and rtp:// channels play through. */
fun LazyListScope.playerHelperSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item {
        // Kept inside the item, so whether the dialog is open is scoped to this row.
        var editing by remember { mutableStateOf(false) }
        // A blank proxy shows no value instead of an empty one.
        SettingRow(stringResource(R.string.settings_udp_proxy), state.parity.udpProxy.ifBlank { null }) { editing = true }
        if (editing) {
            // Remembered only while the dialog is open, so each opening starts again from the
            // saved proxy and discards unsaved typing.
            var value by remember { mutableStateOf(state.parity.udpProxy) }
            // Save copies from viewModel.state.value rather than the state parameter, so other
            // parity changes made meanwhile are not overwritten. Cancel and dismiss keep the old
            // value.
            AlertDialog(
                onDismissRequest = { editing = false },
                title = { Text(stringResource(R.string.settings_udp_proxy)) },
                text = {
                    OutlinedTextField(value, { value = it }, label = { Text(stringResource(R.string.settings_udp_proxy_hint)) }, singleLine = true)
                },
                confirmButton = {
                    TextButton({ viewModel.updateParity(viewModel.state.value.parity.copy(udpProxy = value.trim())); editing = false }) {
                        Text(stringResource(R.string.save))
                    }
                },
                dismissButton = { TextButton({ editing = false }) { Text(stringResource(R.string.cancel)) } },
            )
        }
    }
}
