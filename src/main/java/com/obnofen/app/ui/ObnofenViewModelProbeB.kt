/*
 * Runs probeChannelLatency on the given channel, exactly as probeChannelA does.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel

internal suspend fun ObnofenViewModel.probeChannelB(
    channelB: Channel,
): ObnofenViewModel.ChannelLatencyProbeOutcome = probeChannelLatency(channelB)
