/*
 * Maps each decoder mode to its settings label. The when is exhaustive, so any new mode needs a
 * label here.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.DecoderMode

@Composable
internal fun decoderLabel(mode: DecoderMode): String = when (mode) {
    DecoderMode.AUTO -> stringResource(R.string.settings_decoder_auto)
    DecoderMode.HARDWARE -> stringResource(R.string.settings_decoder_hw)
    DecoderMode.SOFTWARE -> stringResource(R.string.settings_decoder_sw)
}
