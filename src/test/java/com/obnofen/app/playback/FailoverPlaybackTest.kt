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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FailoverPlaybackTest : PlaybackTestBase() {
    @Test
    fun withFailoverOnADeadFirstUrlGivesWayToTheChannelsAlternate() {
        FileServer(mapOf("/backup.m3u8" to "#EXTM3U\n")).start().use { streams ->
            val dead = streams.baseUrl + "/dead.m3u8"
            val m3u = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Channel One\n$dead\n"
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                runBlocking {
                    // Failover was turned on in an earlier run.
                    app.localStore.setStreamFailoverEnabled(true)
                    app.localStore.saveFailoverConfig(FailoverConfig(alternates = listOf(ChannelAlternateDto("p1", dead, streams.baseUrl + "/backup.m3u8"))))
                }
                launchWith(Playlist("p1", "Home", PlaylistType.M3U_URL, url = lists.baseUrl + "/list.m3u"))
                await("Channel One")
                click("Channel One")
                runCatching { awaitThat("the alternate in the player") { playing() == streams.baseUrl + "/backup.m3u8" } }
                    .onFailure { error("${it.message} requests ${streams.requests}") }
                assertTrue(streams.sawRequest("/dead.m3u8"))
            }
        }
    }
}
