/*
 * Runs the shared latency probe on one channel and returns its outcome.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel

internal suspend fun ObnofenViewModel.probeChannelA(
    channelA: Channel,
): ObnofenViewModel.ChannelLatencyProbeOutcome = probeChannelLatency(channelA)
