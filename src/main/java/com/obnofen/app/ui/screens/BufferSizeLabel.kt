/*
 * Maps each BufferSize value to the size label shown in settings, read from string resources.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.BufferSize

/**
 * VERY_LARGE uses the settings_size_xlarge resource; with no else branch, any new BufferSize value
 * must be mapped here.
 */
@Composable
fun bufferSizeLabel(size: BufferSize): String = when (size) {
    BufferSize.SMALL -> stringResource(R.string.settings_size_small)
    BufferSize.MEDIUM -> stringResource(R.string.settings_size_medium)
    BufferSize.LARGE -> stringResource(R.string.settings_size_large)
    BufferSize.VERY_LARGE -> stringResource(R.string.settings_size_xlarge)
}
