/*
 * Probes two channels at the same time and publishes one LatencyCompareResult built from both
 * latencies, both errors and the winner picked by computeLatencyWinner. The result is written to
 * the ViewModel's _latencyCompareResult.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.playback.LatencyCompareResult
import com.obnofen.app.playback.computeLatencyWinner

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ObnofenViewModel.compareChannelsLatency(channelA: Channel, channelB: Channel) = coroutineScope {
    val probeA = async { probeChannelA(channelA) }
    val probeB = async { probeChannelB(channelB) }
    // Both probes start before either await, so the wait lasts as long as the slower probe rather
    // than the sum of both. If one probe throws, coroutineScope cancels the other one.
    val a = probeA.await()
    val b = probeB.await()
    _latencyCompareResult.value = LatencyCompareResult(
        channelA = channelA,
        channelB = channelB,
        latencyA = a.latencyMs,
        latencyB = b.latencyMs,
        latencyAError = a.error,
        latencyBError = b.error,
        winner = computeLatencyWinner(a.latencyMs, b.latencyMs),
        false,
    )
}
