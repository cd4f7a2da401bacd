/*
 * Probes a channel through the view model's failover playback and returns the resulting list of
 * health entries; the playlist, channel, failover config and full channel list pass through
 * unchanged.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.health.ChannelHealthEntry

internal suspend fun probeChannelEntries(
    model: ObnofenViewModel,
    playlist: Playlist,
    channel: Channel,
    config: FailoverConfig,
    allChannels: List<Channel>,
): List<ChannelHealthEntry> =
    model.failoverPlayback.probeChannel(
        playlist = playlist,
        channel = channel,
        config = config,
        allChannels = allChannels,
    )
