/*
 * Shows the app's overlay dialogs: the parental and profile PIN prompts, QR setup and pairing,
 * announcements, the exit question, the connection-limit question and the latency comparison, each
 * when its ObnofenUiState flag is on. It also draws the channel list's lock-selection bar and
 * sends a channel row's click either to lock selection or to tuning. Each dialog's buttons call
 * view-model actions, and closing mostly happens by those actions clearing the flag in state. The
 * QR code is turned into a Bitmap here with ZXing, and the latency dialog reads its own StateFlow
 * from the view model rather than ObnofenUiState.
 */
package com.obnofen.app.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.playback.LatencyCompareWinner
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

/** The PIN prompts, the QR setup page, announcements, the exit and connection-limit questions and the latency compare. */
@Composable
internal fun ProfileParentalOverlays(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // The context is used to find the hosting activity when the user confirms exit.
    val context = LocalContext.current
    // While exit confirmation is on and no channel is playing, back presses go to navigateBack
    // instead of the default back handling.
    BackHandler(enabled = state.parity.confirmExit && state.selectedChannel == null) { viewModel.navigateBack() }
    if (state.showPinDialog) {
        // Both PIN prompts share PinDialog and differ only in their strings, error flag and submit
        // and dismiss actions.
        PinDialog(R.string.parental_pin_title, R.string.parental_pin_prompt, state.parentalPinError, R.string.parental_pin_wrong, viewModel::submitParentalPin, viewModel::dismissPinDialog)
    }
    if (state.showProfilePinDialog) {
        PinDialog(R.string.settings_profile_pin_title, R.string.settings_profile_pin_prompt, state.profilePinError, R.string.settings_profile_pin_wrong, viewModel::submitProfilePin, viewModel::dismissProfilePinDialog)
    }
    if (state.showQrSetupDialog) QrSetupDialog(state, viewModel)
    // An announcement shows only when one is pending and its dialog flag is on; dismissing goes
    // through dismissAnnouncement both ways.
    state.pendingAnnouncement?.takeIf { state.showAnnouncementDialog }?.let { announcement ->
        AlertDialog(
            onDismissRequest = viewModel::dismissAnnouncement,
            title = { Text(announcement.title) },
            text = { Text(announcement.body) },
            confirmButton = { TextButton(viewModel::dismissAnnouncement) { Text(stringResource(R.string.announcement_dialog_ok)) } },
        )
    }
    if (state.showConfirmExit) {
        // Staying only clears the flag, both for an outside dismiss and for cancel.
        val stay = { viewModel.show { it.copy(showConfirmExit = false) } }
        AlertDialog(
            onDismissRequest = stay,
            title = { Text(stringResource(R.string.settings_confirm_exit_title)) },
            text = { Text(stringResource(R.string.settings_confirm_exit_body)) },
            confirmButton = {
                TextButton({
                    // exitRequested is set in state before the activity finishes; when no activity
                    // is found, only the state changes.
                    viewModel.show { it.copy(showConfirmExit = false, exitRequested = true) }
                    context.findActivity()?.finish()
                }) { Text(stringResource(R.string.exit)) }
            },
            dismissButton = { TextButton(stay) { Text(stringResource(R.string.cancel)) } },
        )
    }
    if (state.showConnectionLimitConfirm) {
        // With no warning in state, both counts in the message fall back to 0.
        val warning = state.xtreamConnectionWarning
        AlertDialog(
            onDismissRequest = viewModel::cancelConnectionLimitTune,
            title = { Text(stringResource(R.string.xtream_connection_limit_confirm_title)) },
            text = { Text(stringResource(R.string.xtream_connection_limit_confirm_body, warning?.activeConnections ?: 0, warning?.maxConnections ?: 0)) },
            confirmButton = { TextButton(viewModel::confirmConnectionLimitTune) { Text(stringResource(R.string.xtream_connection_limit_confirm_play)) } },
            dismissButton = { TextButton(viewModel::cancelConnectionLimitTune) { Text(stringResource(R.string.cancel)) } },
        )
    }
    if (state.showLatencyCompareDialog) LatencyCompareDialog(viewModel)
}

/**
 * A PIN prompt whose error line appears only while the caller's error flag is set.
 */
@Composable
private fun PinDialog(title: Int, prompt: Int, error: Boolean, errorText: Int, onSubmit: (String) -> Unit, onDismiss: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = {
            Column {
                Text(stringResource(prompt))
                PinField(R.string.enter_pin, pin) { pin = it }
                if (error) Text(stringResource(errorText))
            }
        },
        confirmButton = { TextButton({ onSubmit(pin); pin = "" }) { Text(stringResource(R.string.parental_pin_unlock)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * A single-line field whose input is masked, opening the number-password keyboard.
 */
@Composable
internal fun PinField(label: Int, value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value, onChange, label = { Text(stringResource(label)) }, singleLine = true,
    visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
)

/** The setup page of this device at the panel: its URL as a QR code, the URL and the code. */
@Composable
private fun QrSetupDialog(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Keyed on Unit, so startQrSetup runs once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.startQrSetup() }
    val url = state.setupQrUrl
    // The bitmap is rebuilt only when the URL changes; without a URL there is no image.
    val qr = remember(url) { url?.let(::qrBitmap) }
    var toTv by remember { mutableStateOf(false) }
    var tvCode by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = viewModel::closeQrSetupDialog,
        title = { Text(stringResource(R.string.quick_setup)) },
        text = {
            Column {
                // The button switches between the QR view and the TV view and is labelled with the
                // view it leads to.
                TextButton({ toTv = !toTv }) { Text(stringResource(if (toTv) R.string.quick_setup else R.string.pairing_tv_tab)) }
                if (toTv) {
                    Text(stringResource(R.string.pairing_scan_manual))
                    OutlinedTextField(tvCode, { tvCode = it }, label = { Text(stringResource(R.string.pairing_tv_code)) }, singleLine = true)
                    Text(stringResource(R.string.pairing_tv_hint))
                    state.playlists.forEach { playlist ->
                        TextButton({ if (tvCode.isNotBlank()) viewModel.sendPlaylistToTv(tvCode, playlist) }) { Text(playlist.name) }
                    }
                    state.pairingError?.let { Text(it) }
                    // Leaving the Column here keeps the QR part out of the TV view.
                    return@Column
                }
                Text(stringResource(R.string.quick_setup_hint))
                qr?.let { Image(it.asImageBitmap(), contentDescription = url, modifier = Modifier.size(200.dp)) }
                url?.let { Text(it) }
                state.pairingCode?.let { Text(stringResource(R.string.pairing_code, it)) }
                // The waiting line appears only once a setup URL exists.
                if (url != null) Text(stringResource(R.string.pairing_waiting))
                state.pairingError?.let { Text(it) }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(viewModel::closeQrSetupDialog) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * Encodes text as a 256 by 256 QR matrix and copies it row by row into pixels. Index i maps to x =
 * i % width and y = i / width; for example, with width 256, i = 300 gives x = 44 and y = 1. Set
 * modules become black and the rest white.
 */
private fun qrBitmap(text: String): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256)
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}

@Composable
private fun LatencyCompareDialog(viewModel: ObnofenViewModel) {
    // The result comes from its own flow on the view model, so this dialog recomposes when a
    // measurement finishes.
    val result by viewModel.latencyCompareResult.collectAsState()
    AlertDialog(
        onDismissRequest = viewModel::closeLatencyCompareDialog,
        title = { Text(stringResource(R.string.latency_compare_title)) },
        text = {
            val r = result
            Column {
                // Nothing is shown but the measuring text until a result exists and has stopped
                // loading.
                if (r == null || r.isLoading) {
                    Text(stringResource(R.string.latency_compare_measuring))
                } else {
                    LatencyLine(r.channelA, r.latencyA, r.latencyAError)
                    LatencyLine(r.channelB, r.latencyB, r.latencyBError)
                    // A null winner shows the two lines without a verdict.
                    when (r.winner) {
                        LatencyCompareWinner.A -> Text(stringResource(R.string.latency_compare_winner_a, r.channelA.name))
                        LatencyCompareWinner.B -> Text(stringResource(R.string.latency_compare_winner_b, r.channelB.name))
                        LatencyCompareWinner.TIE -> Text(stringResource(R.string.latency_compare_tie))
                        null -> Unit
                    }
                }
            }
        },
        confirmButton = { TextButton(viewModel::closeLatencyCompareDialog) { Text(stringResource(R.string.announcement_dialog_ok)) } },
    )
}

@Composable
private fun LatencyLine(channel: Channel, latencyMs: Long?, error: String?) {
    // A measured value shows in milliseconds; otherwise the failure line shows the error, or an
    // empty string when there is none.
    if (latencyMs != null) Text(stringResource(R.string.latency_compare_ms, channel.name, latencyMs))
    else Text(stringResource(R.string.latency_compare_failed, channel.name, error.orEmpty()))
}

/**
 * The channel list's lock selection: picked channels' groups are locked or unlocked, and the picked
 * channels can be health-checked, two of them compared for latency, and failover groups suggested.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChannelLockBar(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Outside selection mode only the button that enters it is shown.
    if (!state.channelLockSelectionMode) {
        TextButton(viewModel::enterChannelLockSelectionMode) { Text(stringResource(R.string.channel_lock_selection_mode)) }
        return
    }
    // Picked channels are taken from the group lists in their order, so the first and second of
    // them become A and B in the comparison.
    val picked = state.channelGroups.flatMap { it.channels }.filter { it.id in state.selectedChannelIdsForLock }
    FlowRow {
        TextButton(viewModel::bulkLockChannels) { Text(stringResource(R.string.bulk_lock_channels)) }
        TextButton(viewModel::bulkUnlockChannels) { Text(stringResource(R.string.bulk_unlock_channels)) }
        // One health probe is started for each picked channel.
        TextButton({ picked.forEach(viewModel::probeChannelHealth) }) { Text(stringResource(R.string.settings_health_probe_selected)) }
        // The comparison is offered only while exactly two channels are picked.
        if (picked.size == 2) TextButton({ viewModel.compareLatency(picked[0], picked[1]) }) { Text(stringResource(R.string.latency_compare_title)) }
        TextButton({ viewModel.autoSuggestFailover(false) }) { Text(stringResource(R.string.command_health_auto_failover)) }
        TextButton(viewModel::cancelChannelLockSelection) { Text(stringResource(R.string.cancel)) }
    }
}

/** A channel row's click: in lock selection it picks the channel, else it tunes. */
internal fun ObnofenViewModel.channelClick(channel: Channel) {
    // The same row click either toggles the channel's pick or tunes, depending on lock selection
    // mode.
    if (state.value.channelLockSelectionMode) toggleChannelLockSelection(channel.id) else selectChannel(channel)
}
