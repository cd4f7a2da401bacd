/*
 * Maps each BackgroundTheme value to its settings label, read from string resources for the
 * current configuration.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.BackgroundTheme

/**
 * stringResource can only run during composition, so this label is only available from composable
 * code.
 */
@Composable
fun backgroundThemeLabel(theme: BackgroundTheme): String = when (theme) {
    BackgroundTheme.DARK -> stringResource(R.string.settings_theme_dark)
    BackgroundTheme.DARKER -> stringResource(R.string.settings_theme_darker)
    BackgroundTheme.NAVY -> stringResource(R.string.settings_theme_navy)
}
