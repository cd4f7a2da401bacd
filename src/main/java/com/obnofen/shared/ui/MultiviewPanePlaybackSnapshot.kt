package com.obnofen.shared.ui

import com.obnofen.shared.failover.PlayCandidate

/** Fallback candidates and URL position preserved across Multiview promote/swap. */
data class MultiviewPanePlaybackSnapshot(
    val candidates: List<PlayCandidate> = emptyList(),
    val candidateIndex: Int = 0
)
