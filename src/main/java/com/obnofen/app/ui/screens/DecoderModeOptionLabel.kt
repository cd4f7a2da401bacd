/*
 * Produces a DecoderMode option label through the same decoderLabel call as decoderModeLabel.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import com.obnofen.shared.settings.DecoderMode

@Composable
fun decoderModeOptionLabel(mode: DecoderMode): String = decoderLabel(mode)
