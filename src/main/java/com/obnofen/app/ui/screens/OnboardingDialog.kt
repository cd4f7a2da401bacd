package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenViewModel

/**
 * First start with no playlist: a page over the main screen offering the ways in the app has (a playlist, the
 * panel, QR setup from a phone). Each of them, or "not now", marks it done.
 */
@Composable
internal fun OnboardingDialog(viewModel: ObnofenViewModel) {
    val choose: (() -> Unit) -> Unit = { open -> viewModel.completeOnboarding(); open() }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.onboarding_welcome_title), style = MaterialTheme.typography.headlineMedium)
            Text(stringResource(R.string.onboarding_welcome_body))
            TextButton({ choose(viewModel::openAddDialog) }) { Text(stringResource(R.string.add_playlist)) }
            TextButton({ choose(viewModel::openPanelDialog) }) { Text(stringResource(R.string.sync_panel)) }
            TextButton({ choose(viewModel::openQrSetupDialog) }) { Text(stringResource(R.string.quick_setup)) }
            TextButton(viewModel::completeOnboarding) { Text(stringResource(R.string.onboarding_skip)) }
        }
    }
}
