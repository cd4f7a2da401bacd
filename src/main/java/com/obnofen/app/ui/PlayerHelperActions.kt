package com.obnofen.app.ui

import androidx.lifecycle.viewModelScope
import androidx.media3.ui.PlayerView
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.settings.UdpProxyRewriter
import com.obnofen.app.playback.ChannelHealthThumbnail
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.panel.HealthSync
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
 * The player's own helpers as the view model runs them: the tune event and health recommendation
 * from the panel, the stream quality and health thumbnail the player reports, the timeshift
 * bookmark of a paused live channel, the UDP proxy and the Stalker movie link.
 */

/** Reports a tune to the panel (when one is set) and takes its health recommendation for the channel as an offer. */
internal fun ObnofenViewModel.reportTune(playlistId: String, channel: Channel) {
    if (ObnofenConfig.panelUrl.isBlank() || ObnofenConfig.panelUrl == ObnofenConfig.DEFAULT_PANEL_URL) return
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { panelRepository.postTuneEvent(playlistId, channel.id, channel.name) }
        val report = runCatching { panelRepository.fetchChannelHealthRecommendation(playlistId, channel.id) }.getOrNull()
        val offer = report?.let { with(HealthSync) { it.toAlternateOffer(channel.streamUrl) } }
        _state.update { it.copy(panelAlternateOffer = offer) }
    }
}

/** Plays the panel's recommended stream for the channel it names, or drops the offer. */
fun ObnofenViewModel.answerPanelAlternateOffer(use: Boolean) = _state.update { s ->
    val offer = s.panelAlternateOffer
    val channel = s.selectedChannel
    if (use && offer != null && channel != null && channel.id == offer.channelId) {
        s.copy(selectedChannel = channel.copy(streamUrl = offer.streamUrl), panelAlternateOffer = null)
    } else {
        s.copy(panelAlternateOffer = null)
    }
}

/** The stored health entry of [channel] changed by [change] (a new entry when none is stored). */
private suspend fun ObnofenViewModel.updateChannelHealth(playlistId: String, channel: Channel, change: (ChannelHealthEntry) -> ChannelHealthEntry) {
    val entry = store.getChannelHealthMap()["$playlistId|${channel.id}"]
        ?: ChannelHealthEntry(playlistId, channel.id, channel.name, channel.streamUrl)
    store.upsertChannelHealth(change(entry))
}

/** Keeps the video size and frame rate the player reports for [channel] in its health entry. */
fun ObnofenViewModel.onStreamQualityUpdate(channel: Channel, width: Int, height: Int, frameRate: Float) {
    val playlist = _state.value.selectedPlaylist ?: return
    viewModelScope.launch {
        updateChannelHealth(playlist.id, channel) { it.copy(videoWidth = width, videoHeight = height, frameRateFps = frameRate.takeIf { fps -> fps > 0f }) }
    }
}

/** Saves the frame the player shows as [channel]'s health thumbnail and uploads it to the panel. */
suspend fun ObnofenViewModel.captureHealthThumbnail(channel: Channel, playerView: PlayerView) {
    val playlist = _state.value.selectedPlaylist ?: return
    val path = ChannelHealthThumbnail.captureFromPlayer(application, playlist.id, channel.id) { capturePlayerFrame(playerView) } ?: return
    updateChannelHealth(playlist.id, channel) { it.copy(thumbnailPath = path) }
    if (ObnofenConfig.panelUrl == ObnofenConfig.DEFAULT_PANEL_URL) return
    withContext(Dispatchers.IO) {
        runCatching { panelRepository.uploadChannelHealthThumbnail(playlist.id, channel.id, File(path).readBytes()) }
    }
}

/** Keeps how far behind live [channel] was paused, for the active profile. */
fun ObnofenViewModel.saveTimeshiftBookmark(channel: Channel, offsetBehindLiveMs: Long) {
    val s = _state.value
    val playlist = s.selectedPlaylist ?: return
    viewModelScope.launch {
        store.saveTimeshiftBookmark(s.activeProfileId ?: store.getActiveProfileId(), playlist.id, channel.id, channel.name, offsetBehindLiveMs)
    }
}

/** The kept offset behind live of [channel], or null. */
suspend fun ObnofenViewModel.restoreTimeshiftBookmark(channel: Channel): Long? {
    val s = _state.value
    val playlist = s.selectedPlaylist ?: return null
    return store.restoreTimeshiftBookmark(s.activeProfileId ?: store.getActiveProfileId(), playlist.id, channel.id)
}

/** A udp:// or rtp:// [url] through the proxy the udpProxy setting names; other URLs as they are. */
fun ObnofenViewModel.throughUdpProxy(url: String): String = UdpProxyRewriter.rewrite(url, _state.value.parity.udpProxy)

/** Plays a Stalker movie by the link the portal creates for its `cmd`. */
internal fun ObnofenViewModel.playStalkerVod(channel: Channel, cmd: String) {
    val playlist = _state.value.selectedPlaylist ?: return
    viewModelScope.launch {
        val url = runCatching { playlistRepository.resolveStalkerVodStream(playlist, cmd) }
            .getOrElse { e -> _state.update { it.copy(error = e.message) }; return@launch }
        _state.update { s -> if (s.selectedChannel?.id == channel.id) s.copy(selectedChannel = channel.copy(streamUrl = url)) else s }
    }
}
