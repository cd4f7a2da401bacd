/*
 * kotlinx.serialization models for TMDB response bodies: search results and the movie and TV
 * detail records. SerialName maps TMDB's snake_case keys onto camelCase properties. Apart from id
 * in the result and detail types, every field has a default, so an absent key decodes to null,
 * 0.0, an empty string or an empty list. Whether unknown keys are ignored is set by the Json
 * instance that decodes these types.
 */
package com.obnofen.shared.tmdb

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of TMDB's /search/movie and /search/tv. */
@Serializable
data class TmdbSearchResponse(
    val results: List<TmdbSearchResult> = emptyList(),
)

/** One search hit; movies carry title and release_date, TV shows name and first_air_date. */
@Serializable
data class TmdbSearchResult(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("backdrop_path") val backdropPath: String? = null,
    @SerialName("release_date") val releaseDate: String? = null,
    @SerialName("first_air_date") val firstAirDate: String? = null,
    @SerialName("vote_average") val voteAverage: Double = 0.0,
)

/**
 * Only a genre's name is read, and a genre without one decodes to an empty string.
 */
@Serializable
data class TmdbGenre(
    val name: String = "",
)

/** Body of TMDB's /movie/{id}. */
@Serializable
data class TmdbMovieDetails(
    val id: Int,
    val title: String = "",
    val overview: String? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("backdrop_path") val backdropPath: String? = null,
    @SerialName("vote_average") val voteAverage: Double = 0.0,
    @SerialName("release_date") val releaseDate: String? = null,
    val runtime: Int? = null,
    val genres: List<TmdbGenre> = emptyList(),
)

/** Body of TMDB's /tv/{id}. */
@Serializable
data class TmdbTvDetails(
    val id: Int,
    val name: String = "",
    val overview: String? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("backdrop_path") val backdropPath: String? = null,
    @SerialName("vote_average") val voteAverage: Double = 0.0,
    @SerialName("first_air_date") val firstAirDate: String? = null,
    @SerialName("episode_run_time") val episodeRunTime: List<Int> = emptyList(),
    val genres: List<TmdbGenre> = emptyList(),
)
