/*
 * Holds two channels' latency comparison: each side's value or error, the winner, and a loading
 * flag.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.model.Channel

data class LatencyCompareResult(
	val channelA: Channel,
	val channelB: Channel,
	val latencyA: Long? = null,
	val latencyB: Long? = null,
	val latencyAError: String? = null,
	val latencyBError: String? = null,
	val winner: LatencyCompareWinner? = null,
	val isLoading: Boolean = false,
)
