package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FailoverPlaybackTest : PlaybackTestBase() {
    /**
     * Starts the app with failover on (as after an earlier run) and a playlist whose Channel One plays [first] of the
     * [streams] served, with [alternate] as its alternate; tunes it and hands the stream server to [check].
     */
    private fun tuneWithFailover(streams: Map<String, String>, first: String, alternate: String, check: (StubServer) -> Unit) {
        FileServer(streams).start().use { server ->
            val url = server.baseUrl + first
            val m3u = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Channel One\n$url\n"
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                runBlocking {
                    app.localStore.setStreamFailoverEnabled(true)
                    app.localStore.saveFailoverConfig(FailoverConfig(alternates = listOf(ChannelAlternateDto("p1", url, server.baseUrl + alternate))))
                }
                launchWith(Playlist("p1", "Home", PlaylistType.M3U_URL, url = lists.baseUrl + "/list.m3u"))
                await("Channel One")
                click("Channel One")
                check(server)
            }
        }
    }

    @Test
    fun withFailoverOnADeadFirstUrlGivesWayToTheChannelsAlternate() =
        tuneWithFailover(mapOf("/backup.m3u8" to "#EXTM3U\n"), "/dead.m3u8", "/backup.m3u8") { streams ->
            runCatching { awaitThat("the alternate in the player") { playing() == streams.baseUrl + "/backup.m3u8" } }
                .onFailure { error("${it.message} requests ${streams.requests}") }
            assertTrue(streams.sawRequest("/dead.m3u8"))
        }

    @Test
    fun aStreamThatAnswersButFailsInThePlayerGivesWayToTheAlternate() =
        // The first URL answers the probe with text that is no stream; the player fails on it.
        tuneWithFailover(mapOf("/live.ts" to "no stream here", "/backup.ts" to "#EXTM3U\n"), "/live.ts", "/backup.ts") { streams ->
            awaitThat("the alternate requested and in the player") { streams.sawRequest("/backup.ts") && playing() == streams.baseUrl + "/backup.ts" }
        }
}
