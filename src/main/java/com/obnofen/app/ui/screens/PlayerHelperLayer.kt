/*
 * Holds the player's helper state, its remote-key handling and the layer drawn over the video.
 * PlayerHelperState keeps the OSD flags, the pause time within the live buffer and the focus
 * requester between recompositions. playerRemoteKeys and PlayerHelperLayer must get the same
 * PlayerHelperState, so that requestZapFocus targets the box that handles the keys.
 * PlayerHelperLayer starts effects keyed on the channel id, stream URL, player and playing state.
 * Those effects reset state per channel, restore and record timeshift offsets and report quality.
 * It then draws the info panel, the behind-live row and the alternate-offer banner from the
 * resulting state.
 */
package com.obnofen.app.ui.screens

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.obnofen.app.R
import com.obnofen.app.playback.seekWithinBuffer
import com.obnofen.app.ui.components.resolveLogoUrl
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.RemotePlayerAction

/** What the player's own helpers keep between recompositions. */
internal class PlayerHelperState(
    val showChannelInfoOsd: MutableState<Boolean> = mutableStateOf(false),
    val showChannelOverlay: MutableState<Boolean> = mutableStateOf(false),
    val isInitialChannel: MutableState<Boolean> = mutableStateOf(true),
    val pausedAtMs: MutableLongState = mutableLongStateOf(0L),
    val zapFocus: FocusRequester = FocusRequester(),
)

/** Seeks [deltaMs] from the current position (back when negative), never before the start. */
internal fun Player.seekBy(deltaMs: Long) = seekTo((currentPosition + deltaMs).coerceAtLeast(0L))

/** The player keys the playerKeyMap setting binds, on the player's focused box. */
internal fun Modifier.playerRemoteKeys(
    helpers: PlayerHelperState,
    parity: AppParitySettings,
    params: MultiViewPrimaryPlayerParams,
    player: Player?,
): Modifier = focusRequester(helpers.zapFocus)
    .onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
        /**
         * The digit key codes are consecutive, so KEYCODE_5 minus KEYCODE_0 gives 5 and any other
         * key lands outside 0..9.
         */
        val digit = event.nativeKeyEvent.keyCode - KeyEvent.KEYCODE_0
        /**
         * Digits go to onDigitInput only when that callback is set; otherwise they fall through to
         * the key map below.
         */
        if (digit in 0..9 && params.onDigitInput != null) return@onKeyEvent params.onDigitInput.invoke(digit) != null
        /**
         * Keys the setting leaves unbound reach the else branch and return false, so they pass on
         * to other handlers.
         */
        when (parity.playerActionForKey(event.nativeKeyEvent.keyCode)) {
            // The "?.invoke() != null" form consumes the key only when a callback exists; without
            // zapping callbacks the channel keys are not consumed.
            RemotePlayerAction.CHANNEL_UP -> params.onChannelUp?.invoke() != null
            RemotePlayerAction.CHANNEL_DOWN -> params.onChannelDown?.invoke() != null
            RemotePlayerAction.INFO -> { helpers.showChannelInfoOsd.value = true; true }
            // let yields a non-null Unit whenever a player exists, so the key counts as handled
            // exactly when there is a player to toggle.
            RemotePlayerAction.PLAY_PAUSE -> player?.let { if (it.isPlaying) it.pause() else it.play() } != null
            RemotePlayerAction.SEEK_FORWARD -> player?.seekBy(parity.skipStepMs()) != null
            // seekBy clamps at zero, so a back step near the start lands on position 0.
            RemotePlayerAction.SEEK_BACK -> player?.seekBy(-parity.skipStepMs()) != null
            else -> false
        }
    }
    .focusable()

/**
 * The player's helpers over its video: channel info OSD (with the channel's artwork) and zap
 * overlay with their timeouts, the live buffer (pause live, resume within the buffer, the timeshift
 * bookmark), the stream quality report, and the panel's alternate offer.
 */
@Composable
internal fun BoxScope.PlayerHelperLayer(
    helpers: PlayerHelperState,
    params: MultiViewPrimaryPlayerParams,
    parity: AppParitySettings,
    player: Player?,
    isPlaying: MutableState<Boolean>,
    showTimeshiftPrompt: MutableState<Boolean>,
    osdControlsVisible: MutableState<Boolean>,
    osdControlsHideToken: MutableIntState,
    playerError: MutableState<String?>,
    lastStreamFailureAtMs: MutableLongState,
    playerViewRef: MutableState<PlayerView?>,
) {
    val context = LocalContext.current
    val channel = params.channel
    val zappingEnabled = params.onChannelUp != null || params.onChannelDown != null
    // stringResource is composable, so the message is read here and handed to the coroutine below.
    val noStreamUrl = stringResource(R.string.no_stream_url)
    // Buffer tracking runs only for live playback that is not catch-up and has a player.
    // bufferBehindMs is read in milliseconds, and showLiveBufferUi gates the behind-live row.
    val (bufferBehindMs, showLiveBufferUi) = rememberTrackLiveBufferState(params.isLive && !params.isCatchup && player != null, player)

    // The resets run before zapOverlayTimeout, so they take effect at once even if that call
    // suspends. Clearing pausedAtMs stops a pause on the previous channel from shifting the new
    // one.
    LaunchedEffect(channel.id) {
        resetStreamFailureTime(lastStreamFailureAtMs)
        helpers.pausedAtMs.longValue = 0L
        requestZapFocus(zappingEnabled, helpers.zapFocus)
        zapOverlayTimeout(
            params.isLive, zappingEnabled, parity.panelsTimeoutSec, helpers.showChannelInfoOsd, helpers.isInitialChannel,
            helpers.showChannelOverlay, osdControlsVisible, osdControlsHideToken,
        )
    }
    // Re-runs only when the stream URL changes, for example when failover swaps it.
    LaunchedEffect(channel.streamUrl) { updatePlayerError(channel.streamUrl, noStreamUrl, playerError) }
    LaunchedEffect(channel.id, params.currentEpg) { loadChannelArtwork(channel, params.currentEpg, context) }
    // Restarts on every change of the OSD flag, which cancels a running hide delay. Visibility is
    // reported before the delay starts.
    LaunchedEffect(helpers.showChannelInfoOsd.value) {
        notifyChannelInfoOsdVisibility(params.onChannelInfoOsdVisibilityChange, helpers.showChannelInfoOsd)
        hideChannelInfoOsdAfterDelay(parity.panelsTimeoutSec, helpers.showChannelInfoOsd)
    }
    // Quality reporting waits for a player and restarts for each channel.
    LaunchedEffect(player, channel.id) {
        if (player != null) reportStreamQuality(params.onStreamQualityUpdate, params.onHealthThumbnailCapture, playerViewRef)
    }
    // A channel opened again goes back to where it was paused within its buffer.
    LaunchedEffect(player, channel.id) {
        // Without a player there is nothing to seek.
        if (player == null) return@LaunchedEffect
        // A null bookmark means there is no stored offset, and nothing happens.
        val offset = params.restoreTimeshiftBookmark?.invoke() ?: return@LaunchedEffect
        // The seek is retried every 500 ms until seekWithinBuffer reports success. The loop ends
        // when the player or channel changes and cancels this effect.
        while (!player.seekWithinBuffer(offset)) kotlinx.coroutines.delay(500)
    }
    // Restarts on each play/pause change. The pause callback keeps only the first pause time, so
    // repeated pauses before a resume do not move it later.
    LaunchedEffect(player, channel.id, isPlaying.value) {
        checkTimeshiftPrompt(
            isLive = params.isLive,
            deferredFromLive = params.isCatchup || params.isTimeshift,
            onResumeFromBuffer = {
                val pausedAt = helpers.pausedAtMs.longValue
                if (pausedAt > 0L) {
                    // Cleared before the seek, so a second resume without a new pause does
                    // nothing.
                    helpers.pausedAtMs.longValue = 0L
                    // Paused live playback resumes as far behind live as the pause lasted.
                    val offset = bufferBehindMs.longValue.coerceAtLeast(SystemClock.elapsedRealtime() - pausedAt)
                    player?.seekWithinBuffer(offset)
                    // The same offset that was sought is passed to onTimeshiftBookmark.
                    params.onTimeshiftBookmark?.invoke(offset)
                    params.onResumeFromBuffer?.invoke()
                }
            },
            onLiveResumed = params.onLiveResumed,
            onPauseWithinBuffer = {
                if (helpers.pausedAtMs.longValue == 0L) helpers.pausedAtMs.longValue = SystemClock.elapsedRealtime()
                params.onPauseWithinBuffer?.invoke()
            },
            supportsTimeshift = params.supportsTimeshift,
            showTimeshiftPrompt = showTimeshiftPrompt,
            isPlaying = isPlaying,
        )
    }

    // Either flag alone shows the panel.
    if (helpers.showChannelInfoOsd.value || helpers.showChannelOverlay.value) {
        // As a card: rounded, apart from the edges; else a band across the screen.
        val shape = if (parity.infoPanelCardStyle) Modifier.padding(16.dp).clip(RoundedCornerShape(12.dp)) else Modifier.fillMaxWidth()
        // The background alpha is scaled by the transparency setting: a setting of 0.5 gives 0.6 ×
        // 0.5 = 0.3.
        Row(
            Modifier.align(Alignment.BottomStart).then(shape).background(Color.Black.copy(alpha = 0.6f * parity.uiTransparencyAlpha())).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With no resolvable logo URL, the image is left out rather than drawn empty.
            resolveLogoUrl(channel, params.currentEpg)?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(48.dp)) }
            Column {
                Text(channel.name, color = Color.White)
                params.currentEpg?.let { Text(it.title, color = Color.White) }
                // Resolution is shown only when that setting is on and a frame size is known;
                // height 0 means the size is not known yet.
                player?.videoSize?.takeIf { parity.infoPanelShowMediaProps && it.height > 0 }?.let { Text(stringResource(R.string.stream_quality_resolution, "${it.width}×${it.height}"), color = Color.White) }
            }
            if (parity.infoPanelShowClock) OverlayClock(Modifier)
        }
    }
    // Shown only while buffer tracking reports it and a player exists.
    if (showLiveBufferUi.value && player != null) {
        Row(Modifier.align(Alignment.BottomEnd).padding(bottom = 72.dp, end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Whole seconds by integer division, so 45 900 ms shows 45.
            Text(stringResource(R.string.behind_live_edge, bufferBehindMs.longValue / 1000), color = Color.White)
            // An offset of 0 is the live edge; onReturnToLive is called after the seek.
            TextButton({ player.seekWithinBuffer(0L); params.onReturnToLive?.invoke() }) { Text(stringResource(R.string.return_to_live)) }
        }
    }
    // Drawn only while the panel has an offer pending.
    params.panelAlternateOffer?.let { offer -> PanelAlternateOfferBanner(offer, params.onAnswerAlternateOffer) }
}

/** The panel's recommended stream for this channel: use it or ignore it. */
@Composable
private fun BoxScope.PanelAlternateOfferBanner(offer: HealthSync.PanelAlternateOffer, onAnswer: ((Boolean) -> Unit)?) {
    // Placed 88 dp below the top so it sits clear of the top bar.
    Row(
        Modifier.align(Alignment.TopCenter).padding(top = 88.dp).background(Color.Black.copy(alpha = 0.6f)).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.panel_alternate_offer, offer.channelName), color = Color.White)
        // With no onAnswer callback the buttons do nothing, and the banner stays until the offer
        // is cleared.
        TextButton({ onAnswer?.invoke(true) }) { Text(stringResource(R.string.panel_alternate_accept)) }
        TextButton({ onAnswer?.invoke(false) }) { Text(stringResource(R.string.panel_alternate_dismiss)) }
    }
}
