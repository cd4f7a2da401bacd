package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenViewModel

/** First start with no playlist: the ways in the app has (a playlist, the panel, QR setup from a phone). Each marks it done. */
@Composable
internal fun OnboardingDialog(viewModel: ObnofenViewModel) {
    val choose: (() -> Unit) -> Unit = { open -> viewModel.completeOnboarding(); open() }
    AlertDialog(
        onDismissRequest = viewModel::completeOnboarding,
        title = { Text(stringResource(R.string.onboarding_welcome_title)) },
        text = {
            Column {
                Text(stringResource(R.string.onboarding_welcome_body))
                TextButton({ choose(viewModel::openAddDialog) }) { Text(stringResource(R.string.add_playlist)) }
                TextButton({ choose(viewModel::openPanelDialog) }) { Text(stringResource(R.string.sync_panel)) }
                TextButton({ choose(viewModel::openQrSetupDialog) }) { Text(stringResource(R.string.quick_setup)) }
            }
        },
        confirmButton = { TextButton(viewModel::completeOnboarding) { Text(stringResource(R.string.onboarding_skip)) } },
    )
}
