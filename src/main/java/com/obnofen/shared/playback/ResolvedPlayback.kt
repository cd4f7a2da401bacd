package com.obnofen.shared.playback

import com.obnofen.shared.failover.PlayCandidate
import com.obnofen.shared.health.ChannelHealthEntry

/**
 * The candidate chosen to play, the health entry of its probe (null when nothing was probed) and
 * how many candidates were probed to find it.
 */
data class ResolvedPlayback(
    val candidate: PlayCandidate,
    val entry: ChannelHealthEntry?,
    val attempts: Int,
)
