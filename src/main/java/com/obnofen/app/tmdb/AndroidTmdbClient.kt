/*
 * Looks up a movie or TV title on TMDB and turns the match into a TmdbEnrichment. Each public
 * method trims its inputs, takes the first search hit and then asks for that hit's full details.
 * If the details request yields nothing, a slimmer enrichment is built from the search hit alone.
 * Every request goes through get, which maps non-2xx responses to null.
 */
package com.obnofen.app.tmdb

import com.obnofen.shared.tmdb.TmdbEnrichment
import com.obnofen.shared.tmdb.TmdbMovieDetails
import com.obnofen.shared.tmdb.TmdbSearchResponse
import com.obnofen.shared.tmdb.TmdbSearchResult
import com.obnofen.shared.tmdb.TmdbTvDetails
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

class AndroidTmdbClient(
    private val http: OkHttpClient = OkHttpClient(),
    private val json: Json = Json {
        /**
         * Lets decoding skip response fields the shared models do not declare instead of throwing.
         */
        ignoreUnknownKeys = true
        explicitNulls = false
    },
) {
    // Returns null when the key or title is blank after trimming, so a title of "  " never reaches
    // the network, or when the search gets a non-2xx status or no hits.
    suspend fun enrichMovie(apiKey: String, title: String, language: String = "pl-PL"): TmdbEnrichment? {
        val key = apiKey.trim()
        val query = title.trim()
        if (key.isEmpty() || query.isEmpty()) return null
        val search = search(key, "movie", query, language) ?: return null
        // Details take priority, and the search hit is used only when the details call gets a
        // non-2xx status or no body; runtime and genres are then not set.
        return fetchMovieDetails(key, search.id, language) ?: search.toEnrichment("movie")
    }

    suspend fun enrichTv(apiKey: String, title: String, language: String = "pl-PL"): TmdbEnrichment? {
        val key = apiKey.trim()
        val query = title.trim()
        if (key.isEmpty() || query.isEmpty()) return null
        val search = search(key, "tv", query, language) ?: return null
        return fetchTvDetails(key, search.id, language) ?: search.toEnrichment("tv")
    }

    private fun search(apiKey: String, mediaType: String, query: String, language: String): TmdbSearchResult? {
        // Only the query is URL-encoded, so a title like "Kot & Pies" cannot split the query
        // string.
        val url = "$BASE/search/$mediaType?api_key=$apiKey&query=${URLEncoder.encode(query, StandardCharsets.UTF_8)}&language=$language&include_adult=false"
        val body = get(url) ?: return null
        return json.decodeFromString(TmdbSearchResponse.serializer(), body).results.firstOrNull()
    }

    private fun fetchMovieDetails(apiKey: String, id: Int, language: String): TmdbEnrichment? {
        val body = get("$BASE/movie/$id?api_key=$apiKey&language=$language") ?: return null
        val details = json.decodeFromString(TmdbMovieDetails.serializer(), body)
        return TmdbEnrichment(
            tmdbId = details.id,
            mediaType = "movie",
            title = details.title,
            overview = details.overview,
            posterPath = details.posterPath,
            backdropPath = details.backdropPath,
            voteAverage = details.voteAverage,
            releaseDate = details.releaseDate,
            runtime = details.runtime,
            genres = details.genres.map { it.name }.filter { it.isNotBlank() },
        )
    }

    private fun fetchTvDetails(apiKey: String, id: Int, language: String): TmdbEnrichment? {
        val body = get("$BASE/tv/$id?api_key=$apiKey&language=$language") ?: return null
        val details = json.decodeFromString(TmdbTvDetails.serializer(), body)
        // TV details have no single runtime, so the first episode run time is used, or null when
        // that list is empty; blank genre names are dropped, as for movies.
        return TmdbEnrichment(
            tmdbId = details.id,
            mediaType = "tv",
            title = details.name,
            overview = details.overview,
            posterPath = details.posterPath,
            backdropPath = details.backdropPath,
            voteAverage = details.voteAverage,
            releaseDate = details.firstAirDate,
            runtime = details.episodeRunTime.firstOrNull(),
            genres = details.genres.map { it.name }.filter { it.isNotBlank() },
        )
    }

    private fun get(url: String): String? {
        val req = Request.Builder().url(url).get().build()
        // execute blocks until the response arrives and throws on network failure; use closes the
        // response on every path, including the early null return.
        return http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            resp.body?.string()
        }
    }

    // Fallback when the details request fails: build the enrichment from the search hit alone.
    private fun TmdbSearchResult.toEnrichment(mediaType: String): TmdbEnrichment = TmdbEnrichment(
        tmdbId = id,
        mediaType = mediaType,
        title = title ?: name ?: "",
        overview = overview,
        posterPath = posterPath,
        backdropPath = backdropPath,
        voteAverage = voteAverage,
        releaseDate = releaseDate ?: firstAirDate ?: "",
    )

    companion object {
        private const val BASE = "https://api.themoviedb.org/3"
    }
}
