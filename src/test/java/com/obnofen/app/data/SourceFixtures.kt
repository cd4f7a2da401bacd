package com.obnofen.app.data

import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.stubs.Programme
import okhttp3.Request

/** What the source stand-ins serve in the tests: two news channels and a sport channel with a guide around now. */
object SourceFixtures {
    val now = System.currentTimeMillis() / 60_000 * 60_000
    private const val HOUR = 3_600_000L
    val programmes = listOf(
        Programme("news.one", "Morning News", now - HOUR, now + HOUR, "Headlines"),
        Programme("news.one", "Weather", now + HOUR, now + 2 * HOUR),
        Programme("sport.one", "Cup Final", now - 2 * HOUR, now + HOUR),
    )

    /** HTTP status of a GET, as a player would open the URL. */
    fun status(url: String): Int =
        HttpClientFactory.client.newCall(Request.Builder().url(url).build()).execute().use { it.code }

    fun text(url: String): String =
        HttpClientFactory.client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
}
