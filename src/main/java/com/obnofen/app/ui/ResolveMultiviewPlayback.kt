/*
 * Resolves playback for a channel in multiview by asking failover playback for the best source,
 * with probing before play turned on.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.playback.ResolvedPlayback

/**
 * Known health is the channel health held in the view model state, read once when the call starts.
 */
internal suspend fun resolveMultiviewPlayback(
    model: ObnofenViewModel,
    playlist: Playlist,
    channel: Channel,
    config: FailoverConfig,
    allChannels: List<Channel>,
): ResolvedPlayback = model.failoverPlayback.resolveBest(
    playlist = playlist,
    channel = channel,
    config = config,
    allChannels = allChannels,
    probeBeforePlay = true,
    knownHealth = model._state.value.channelHealth,
)
