/*
 * Shows a modal dialog that lists the state's profiles as full-width buttons whenever
 * state.showProfilePicker is true. Tapping a profile calls viewModel.selectProfileFromPicker with
 * that profile's id, and Cancel calls dismissProfilePicker. The dialog has no visibility of its
 * own, so it stays on screen until the state's showProfilePicker turns false.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

@Composable
fun ProfilePickerSheet(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Returning early emits no dialog, so a recomposition with the flag false removes it from the
    // screen.
    if (!state.showProfilePicker) return
    // The title and confirmButton slots are empty lambdas, so the dialog shows only the hint, the
    // profile buttons and Cancel.
    AlertDialog(
        onDismissRequest = viewModel::dismissProfilePicker,
        title = {},
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.profile_picker_hint),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // With an empty profile list, only the hint and the Cancel button appear.
                state.profiles.forEach { profile ->
                    TextButton(
                        onClick = { viewModel.selectProfileFromPicker(profile.id) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        ProfileButtonContent(profile, state = state)
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = viewModel::dismissProfilePicker) { Text(stringResource(R.string.cancel)) }
        },
        // Only the explicit buttons or a profile choice close the dialog
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}
