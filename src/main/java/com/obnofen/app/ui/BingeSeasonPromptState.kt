/*
 * Pairs a season number with a pending series episode for a prompt.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.SeriesEpisode

data class BingeSeasonPromptState(
    val seasonNumber: Int,
    val pendingEpisode: SeriesEpisode
)
