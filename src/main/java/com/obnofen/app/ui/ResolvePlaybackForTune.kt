/*
 * Resolves the best playback source when tuning to a channel, with probing before play turned on;
 * the call matches the multiview resolver argument for argument.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.playback.ResolvedPlayback

/**
 * Known health is a snapshot of the view model state's channel health, taken when the call starts.
 */
internal suspend fun resolvePlaybackForTune(
    model: ObnofenViewModel,
    playlist: Playlist,
    channel: Channel,
    config: FailoverConfig,
    allChannels: List<Channel>,
): ResolvedPlayback =
    model.failoverPlayback.resolveBest(
        playlist = playlist,
        channel = channel,
        config = config,
        allChannels = allChannels,
        probeBeforePlay = true,
        knownHealth = model._state.value.channelHealth,
    )
