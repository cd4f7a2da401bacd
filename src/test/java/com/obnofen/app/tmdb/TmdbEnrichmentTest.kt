/*
 * Checks AndroidTmdbClient against a local TmdbServer that holds one movie and one show under the
 * key "key1". An OkHttp interceptor sends every request to that server over plain http. Lookups by
 * a partial title ("matrix") and by a full title both return the overview and genres, and the
 * movie also returns its runtime. A wrong key yields null.
 */
package com.obnofen.app.tmdb

import com.obnofen.stubs.TmdbServer
import com.obnofen.stubs.TmdbServer.Title
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TmdbEnrichmentTest {
    private val server = TmdbServer(
        "key1",
        listOf(
            Title(603, "The Matrix", tv = false, "A hacker learns the truth.", listOf("Action", "Science Fiction"), "1999-03-31", 136),
            Title(1399, "Game of Thrones", tv = true, "Noble families fight.", listOf("Drama"), "2011-04-17", 60),
        ),
    ).start()

    // The client calls api.themoviedb.org; the interceptor sends those calls to the stand-in.
    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val stub = server.baseUrl.toHttpUrl()
        // Only the scheme, host and port are replaced, so the path and query the client built
        // reach the local server unchanged.
        chain.proceed(chain.request().newBuilder().url(chain.request().url.newBuilder().scheme("http").host(stub.host).port(stub.port).build()).build())
    }.build()

    @After fun stop() = server.close()

    @Test
    fun enrichmentFillsOverviewAndGenresOfMoviesAndShows() = runBlocking {
        val client = AndroidTmdbClient(http)
        val movie = client.enrichMovie("key1", "matrix")!!
        assertEquals("A hacker learns the truth." to listOf("Action", "Science Fiction"), movie.overview to movie.genres)
        assertEquals(136, movie.runtime)
        val show = client.enrichTv("key1", "Game of Thrones")!!
        assertEquals("Noble families fight." to listOf("Drama"), show.overview to show.genres)
        assertNull(client.enrichMovie("wrong", "matrix"))
    }
}
