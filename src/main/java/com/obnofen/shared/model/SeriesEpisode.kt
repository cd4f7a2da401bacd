/*
 * Holds one episode's id, title, stream URL, and episode and season numbers as immutable values.
 */
package com.obnofen.shared.model

data class SeriesEpisode(
    val id: String,
    val title: String,
    val streamUrl: String,
    val episodeNum: Int,
    val seasonNum: Int
)
