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
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StreamFailoverTest : PlaybackTestBase() {
    @Test
    fun aStreamThatAnswersButFailsInThePlayerGivesWayToTheAlternate() {
        // The first URL answers the probe with text that is no stream; the player fails on it.
        FileServer(mapOf("/live.ts" to "no stream here", "/backup.ts" to "#EXTM3U\n")).start().use { streams ->
            val live = streams.baseUrl + "/live.ts"
            val m3u = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Channel One\n$live\n"
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                runBlocking {
                    app.localStore.setStreamFailoverEnabled(true)
                    app.localStore.saveFailoverConfig(FailoverConfig(alternates = listOf(ChannelAlternateDto("p1", live, streams.baseUrl + "/backup.ts"))))
                }
                launchWith(Playlist("p1", "Home", PlaylistType.M3U_URL, url = lists.baseUrl + "/list.m3u"))
                await("Channel One")
                click("Channel One")
                awaitThat("the alternate requested and in the player") { streams.sawRequest("/backup.ts") && playing() == streams.baseUrl + "/backup.ts" }
            }
        }
    }
}
