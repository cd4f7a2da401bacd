/*
 * Maps each ExternalPlayerMode value to its settings label, read from string resources.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.ExternalPlayerMode

/**
 * The expression has no else branch, so a new ExternalPlayerMode value will not compile until it
 * gets a label here.
 */
@Composable
fun externalPlayerModeLabel(mode: ExternalPlayerMode): String = when (mode) {
    ExternalPlayerMode.OFF -> stringResource(R.string.settings_external_off)
    ExternalPlayerMode.ASK -> stringResource(R.string.settings_external_ask)
    ExternalPlayerMode.ALWAYS -> stringResource(R.string.settings_external_always)
}
