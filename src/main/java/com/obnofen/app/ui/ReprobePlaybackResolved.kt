/*
 * Re-resolves the main playback source through the failover resolver, with the same arguments as
 * the multiview pane variant.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.playback.ResolvedPlayback

/**
 * Channel health is taken from _state once, when the call starts, and startIndex passes through
 * unchanged.
 */
internal suspend fun ObnofenViewModel.reprobePlaybackResolved(
    playlist: Playlist,
    channel: Channel,
    config: FailoverConfig,
    channels: List<Channel>,
    startIndex: Int,
): ResolvedPlayback = failoverPlayback.resolveBest(
    playlist,
    channel,
    config,
    channels,
    true,
    _state.value.channelHealth,
    startIndex,
)
