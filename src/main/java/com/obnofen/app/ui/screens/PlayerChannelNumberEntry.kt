/*
 * Handles the channel number typed on the player. Digits gather in the UI state's
 * channelNumberInput, which keeps only the last four digits, so typing 1, 2, 3, 4 and 5 leaves
 * "2345". Tuning parses that text as a one-based place in the visible channels, flattened in list
 * order, and always clears the input. The layer tunes on its own two seconds after the last
 * change, except while the keypad dialog is open, where tuning waits for the set button.
 */
package com.obnofen.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenViewModel
import kotlinx.coroutines.delay

/**
 * The pause after the last digit before tuning happens on its own.
 */
private const val CHANNEL_NUMBER_TUNE_DELAY_MS = 2_000L

/** Adds a typed digit to the channel number being entered (at most four digits). */
internal fun ObnofenViewModel.addChannelDigit(digit: Int) =
    show { it.copy(channelNumberInput = (it.channelNumberInput.orEmpty() + digit).takeLast(4)) }

internal fun ObnofenViewModel.clearChannelNumber() = show { it.copy(channelNumberInput = null) }

/** Tunes the channel with the entered number, as the lists number the channels; false when there is none. */
internal fun ObnofenViewModel.tuneToChannelNumber(): Boolean {
    // Null when nothing was typed.
    val number = state.value.channelNumberInput?.toIntOrNull()
    // The input is cleared before the lookup, so an unknown number is cleared too.
    clearChannelNumber()
    // Numbers are one-based: "0012" gives 12 and the twelfth visible channel (index 11). "0" gives
    // index -1, and a number beyond the channel count also yields null, so both return false.
    val channel = number?.let { visibleChannelGroups().flatMap { g -> g.channels }.getOrNull(it - 1) } ?: return false
    selectChannel(channel)
    return true
}

/** The tune action of the player: an unknown number says so. */
@Composable
internal fun rememberTuneToChannelNumber(viewModel: ObnofenViewModel): () -> Unit {
    val context = LocalContext.current
    // The text is read during composition, because the click lambda cannot call stringResource.
    val notFound = stringResource(R.string.channel_not_found)
    return { if (!viewModel.tuneToChannelNumber()) Toast.makeText(context, notFound, Toast.LENGTH_SHORT).show() }
}

/**
 * Channel number entry on the player: the entered number tunes once no digit has come for a moment;
 * on touch, a keypad button opens digits to type it with.
 */
@Composable
internal fun BoxScope.ChannelNumberEntryLayer(params: MultiViewPrimaryPlayerParams, showKeypadButton: Boolean) {
    // Without a digit handler, the layer draws nothing and never tunes.
    val onDigit = params.onDigitInput ?: return
    var keypadOpen by remember { mutableStateOf(false) }
    // A change of the input or of keypadOpen cancels the pending wait and starts a new one, so the
    // two seconds count from the last digit.
    LaunchedEffect(params.channelNumberInput, keypadOpen) {
        // Empty input has nothing to tune, and an open keypad waits for its set button instead.
        if (params.channelNumberInput.isEmpty() || keypadOpen) return@LaunchedEffect
        delay(CHANNEL_NUMBER_TUNE_DELAY_MS)
        params.onTuneToChannelNumber?.invoke()
    }
    if (showKeypadButton) {
        IconButton({ keypadOpen = true }, Modifier.align(Alignment.CenterStart).padding(8.dp)) {
            Icon(Icons.Default.Dialpad, stringResource(R.string.channel_number_keypad), tint = Color.White)
        }
    }
    // With the keypad closed, only the button is shown.
    if (!keypadOpen) return
    val close = { keypadOpen = false }
    AlertDialog(
        onDismissRequest = { params.onClearChannelInput?.invoke(); close() },
        confirmButton = { TextButton({ close(); params.onTuneToChannelNumber?.invoke() }) { Text(stringResource(R.string.set_channel_number)) } },
        dismissButton = { TextButton({ params.onClearChannelInput?.invoke() }) { Text(stringResource(R.string.clear_channel_number)) } },
        title = { Text(params.channelNumberInput.ifEmpty { stringResource(R.string.channel_number_hint) }) },
        text = {
            Column {
                // Three rows of three digits, then 0 alone on a fourth row, as on a phone keypad.
                listOf(1..3, 4..6, 7..9, 0..0).forEach { digits ->
                    Row { digits.forEach { digit -> TextButton({ onDigit(digit) }) { Text("$digit") } } }
                }
            }
        },
    )
}
