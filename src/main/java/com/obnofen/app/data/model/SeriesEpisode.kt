/*
 * One episode with its stream URL and season and episode numbers.
 */
package com.obnofen.app.data.model

data class SeriesEpisode(
    val id: String,
    val title: String,
    val streamUrl: String,
    val episodeNum: Int,
    val seasonNum: Int
)
