/*
 * Probes the given URL as the channel's primary stream through the view model's failover playback,
 * returning a single health entry.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.health.ChannelHealthEntry

internal suspend fun probeChannelEntry(
    model: ObnofenViewModel,
    playlist: Playlist,
    channel: Channel,
    url: String,
): ChannelHealthEntry =
    model.failoverPlayback.probePrimaryChannel(playlist, channel, url)
