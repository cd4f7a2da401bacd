/*
 * Adds an M3U playlist through the add dialog, as a user would, with the app's PlaybackService
 * bound. It then checks that tapping a channel makes the player request that channel's stream from
 * a local file server.
 */
package com.obnofen.app.playback

import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaybackTest : PlaybackTestBase() {
    @Test
    fun anM3uChannelTappedInTheListReachesTheExoPlayer() {
        // This server has no files; it only records the paths asked of it, which is all the final
        // check needs.
        FileServer(emptyMap()).start().use { streams ->
            val m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\n${streams.baseUrl}/one.m3u8\n" +
                "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Channel Two\n${streams.baseUrl}/two.m3u8\n"
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                bindPlaybackService()
                // The service is already bound when the activity starts, so the app finds it when
                // it binds.
                launch(bindable = true)
                await("Add playlist")
                open("Add playlist", "M3U URL")
                type("Name", "Home")
                type("M3U URL", lists.baseUrl + "/list.m3u")
                click("Save")
                await("Channel Two")
                click("Channel One")
                awaitThat("a request for the channel's stream") { streams.sawRequest("/one.m3u8") }
            }
        }
    }
}
