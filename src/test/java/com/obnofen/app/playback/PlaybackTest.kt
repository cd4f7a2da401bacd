package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.StalkerPortal
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaybackTest : PlaybackTestBase() {
    @Test
    fun anM3uChannelTappedInTheListReachesTheExoPlayer() {
        FileServer(emptyMap()).start().use { streams ->
            val m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\n${streams.baseUrl}/one.m3u8\n" +
                "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Channel Two\n${streams.baseUrl}/two.m3u8\n"
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                bindPlaybackService()
                launch()
                awaitText("Add playlist")
                // A click while the start-up loads still update the state may be lost (as in AppScreensTest).
                await("the add dialog") { find("M3U URL") != null || run { click("Add playlist"); repeat(20) { Thread.sleep(25); settle(2) }; false } }
                type("Name", "Home")
                type("M3U URL", lists.baseUrl + "/list.m3u")
                click("Save")
                awaitText("Channel Two")
                click("Channel One")
                await("a request for the channel's stream") { streams.sawRequest("/one.m3u8") }
            }
        }
    }
}
