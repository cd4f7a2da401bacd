/*
 * Checks that tuning a channel from the list sends exactly one tune event to the panel server,
 * carrying the playlist id and the channel's name. The panel URL and token are put into
 * ObnofenConfig, and the playlist is saved, before launch, so the app starts with both. Both
 * servers go into closing for closeAll to shut down.
 */
package com.obnofen.app.ui.helpers

import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.closing
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.PanelStandIn
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Each tune from the channel list reaches the panel as a tune event. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelTuneEventTest {

    @After fun stop() = closeAll()

    @Test
    fun eachTuneReachesThePanelAsATuneEvent() {
        val files = FileServer(
            mapOf(
                "/list.m3u" to "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.m3u8\n" +
                    "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Channel Two\nhttp://127.0.0.1:1/two.m3u8\n",
            ),
        ).start().also { closing += it }
        val panel = PanelStandIn(token = "secret").also { closing += it }
        ObnofenConfig.panelUrl = panel.playlistsUrl
        // The same token the panel was started with.
        ObnofenConfig.panelToken = "secret"
        savePlaylist(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u"))
        launch()
        // Waits for loaded groups, then for Channel Two to be drawn, before clicking.
        awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
        await("Channel Two")
        click("Channel One")
        // tuneEvents is read under the panel's lock, since the server records events away from the
        // test thread.
        awaitThat("a tune event") { synchronized(panel) { panel.tuneEvents.isNotEmpty() } }
        // single() fails if the one click sent more than one event.
        val event = synchronized(panel) { panel.tuneEvents.single() }
        assertEquals("p1", event["playlistId"]!!.jsonPrimitive.content)
        assertEquals("Channel One", event["channelName"]!!.jsonPrimitive.content)
    }
}
