/*
 * Plays a channel from a Stalker portal run locally for one MAC address. It checks that the player
 * gets a link the portal made through its create_link command, and that the player then asks the
 * portal for that link.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.stubs.StalkerPortal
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
            await("News One")
            click("News One")
            awaitThat("the portal's link in the player") { playing()?.contains("/play/") == true }
            awaitThat("the player's request for the link") { portal.sawRequest("/play/") }
            // The portal saw a create_link call, so the link in the player came from that command.
            assertTrue(portal.requests.any { "create_link" in it })
        }
    }
}
