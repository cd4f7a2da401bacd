/*
 * Holds one season's number together with its list of episodes.
 */
package com.obnofen.app.data.model

data class SeriesSeason(
    val seasonNumber: Int,
    val episodes: List<SeriesEpisode>,
)
