/*
 * Produces a DecoderMode label by delegating to decoderLabel.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import com.obnofen.shared.settings.DecoderMode

@Composable
fun decoderModeLabel(mode: DecoderMode): String = decoderLabel(mode)
