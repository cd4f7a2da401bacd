package com.obnofen.shared.tmdb

import kotlinx.serialization.Serializable

/** What TMDB adds to a VOD or series item: overview, artwork paths, rating, date, runtime, genres. */
@Serializable
data class TmdbEnrichment(
    val tmdbId: Int,
    /** "movie" or "tv". */
    val mediaType: String,
    val title: String,
    val overview: String? = null,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val voteAverage: Double = 0.0,
    val releaseDate: String? = null,
    val runtime: Int? = null,
    val genres: List<String> = emptyList(),
)
