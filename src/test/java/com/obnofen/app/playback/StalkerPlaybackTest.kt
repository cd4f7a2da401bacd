package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.click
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
class StalkerPlaybackTest : PlaybackTestBase() {
    @Test
    fun aStalkerChannelPlaysTheLinkThePortalCreatesForItsCommand() {
        val mac = "00:1A:79:12:34:56"
        StalkerPortal(mac, listOf(StalkerPortal.Channel(1, "News One", "News", "news.one"))).start().use { portal ->
            launchWith(Playlist("s1", "Portal", PlaylistType.STALKER, url = "${portal.baseUrl}/c/", macAddress = mac))
            awaitText("News One")
            click("News One")
            await("the portal's link in the player") { playing()?.contains("/play/") == true }
            assertTrue(portal.sawRequest("/play/"))
            assertTrue(portal.requests.any { "create_link" in it })
        }
    }
}
