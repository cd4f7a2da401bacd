/*
 * Maps each FontScale value to its localized settings label; the when has no else branch, so
 * adding a scale means adding a branch here.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnofen.app.R
import com.obnofen.shared.settings.FontScale

@Composable
internal fun fontScaleLabel(scale: FontScale): String = when (scale) {
    FontScale.SMALL -> stringResource(R.string.settings_size_small)
    FontScale.MEDIUM -> stringResource(R.string.settings_size_medium)
    FontScale.LARGE -> stringResource(R.string.settings_size_large)
    FontScale.EXTRA_LARGE -> stringResource(R.string.settings_size_xlarge)
}
