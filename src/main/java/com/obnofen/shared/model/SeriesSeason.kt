/*
 * Pairs a season number with its episode list; equality compares both fields.
 */
package com.obnofen.shared.model

data class SeriesSeason(
    val seasonNumber: Int,
    val episodes: List<SeriesEpisode>
)
