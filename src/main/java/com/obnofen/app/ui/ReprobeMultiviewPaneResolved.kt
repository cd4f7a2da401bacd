/*
 * Re-resolves playback for a multiview pane through the failover resolver, using the channel
 * health held in the current UI state.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.playback.ResolvedPlayback

/**
 * The literal true and startIndex are forwarded as given, and channel health is read once per
 * call.
 */
internal suspend fun ObnofenViewModel.reprobeMultiviewPaneResolved(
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
