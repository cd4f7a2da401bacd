/*
 * Launches MainActivity under Robolectric on the default phone configuration and, in one test, on
 * a TV-qualified landscape screen. Before each capture it waits for text known to be on that
 * screen. One test walks the add-playlist flow against a local FileServer into the player, and
 * another opens each hosted screen from its controls in a fresh activity. The last plays channels
 * to check the smart-zap order.
 */
package com.obnofen.app.ui

import com.obnofen.app.MainActivity
import com.obnofen.app.R
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.capture
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app in its host: Robolectric creates ObnofenApp and launches MainActivity from the launcher, on a
 * phone and on a TV, and each screen's text (and a PNG of each window) goes to target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppScreensTest {
    @After
    fun closeActivities() = closeAll()

    @Test
    fun appStartsOnAPhone() {
        launch()
        await("Add playlist")
        capture("phone-start")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun appStartsOnATvAndItsToolbarOpensTheGuide() {
        launch()
        await("Quick setup")
        capture("tv-start")
        open("Guide", "Week overview")
        capture("tv-guide")
    }

    @Test
    fun anM3uPlaylistAddedThroughTheDialogListsItsChannelsAndAChannelOpensThePlayer() {
        FileServer(mapOf("/list.m3u" to m3u("Channel One" to "News", "Channel Two" to "Movies"))).start().use {
            launch()
            click("Add playlist")
            type("Name", "Home")
            type("M3U URL", it.baseUrl + "/list.m3u")
            capture("phone-add-playlist")
            click("Save")
            await("Channel Two")
            capture("phone-channels")
            click("Channel One")
            // Tapping a channel leaves the list, so "Channel Two" goes away while "Channel One"
            // still shows in the player.
            await("Channel Two", gone = true)
            await("Channel One")
            capture("phone-player")
        }
    }

    @Test
    fun eachHostedScreenOpensFromItsControl() {
        // Each triple holds a capture name, the controls to tap in order, and a text that only the
        // opened screen shows.
        val screens = listOf(
            Triple("command-palette", listOf("Command palette"), "Ações"),
            Triple("settings", listOf("Settings"), "Language"),
            Triple("panel", listOf("Sync with panel"), "Panel URL"),
            Triple("add-playlist", listOf("Add playlist"), "M3U URL"),
            Triple("recordings", listOf("Recordings"), "Scheduled"),
            Triple("playlist-diff", listOf("Settings", "Compare playlists"), "Playlist diff"),
            Triple("profile-wizard", listOf("Settings", "Profile transfer"), "Export profile"),
            Triple("failover-manager", listOf("Settings", "Failover manager"), "Failover"),
            Triple("playlist-organizer", listOf("Settings", "Organize channels"), "Long-press and drag a channel to move it"),
            Triple("epg-conflicts", listOf("Settings", "Conflict calendar"), "Close"),
            Triple("unified-search", listOf("Command palette", "Busca unificada"), "All"),
            Triple("epg-guide", listOf("Command palette", "Guia de programação"), "Week overview"),
        )
        for ((name, controls, shows) in screens) {
            val app = launch()
            await("Add playlist")
            // The target text must not be on the start screen, otherwise finding it later would
            // not prove the screen opened.
            assertNull(find(shows))
            // Every control but the last is a plain click; open taps the last one and waits for
            // the text.
            controls.dropLast(1).forEach(::click)
            open(controls.last(), shows)
            capture(name)
            // Torn down so the next iteration launches a fresh activity at the start screen
            // instead of the screen just opened.
            app.pause().stop().destroy()
            settle()
        }
    }

    @Test
    fun aChannelTunedTwiceAtThisHourIsOfferedFirstBySmartZap() {
        // The list puts Channel One first, so a Channel Two row ahead of it under smart zap comes
        // from the ranking and not from the list order.
        val m3u = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.m3u8\n" +
            "#EXTINF:-1 group-title=\"Sport\",Channel Two\nhttp://127.0.0.1:1/two.m3u8\n"
        FileServer(mapOf("/list.m3u" to m3u)).start().use {
            launch()
            ScreenDriver.addM3u("Home", it.baseUrl + "/list.m3u")
            await("Channel One")
            // Channel Two is tuned twice and Channel One once, so Channel Two has the higher count
            // for this hour.
            for (name in listOf("Channel Two", "Channel Two", "Channel One")) {
                click(name) // from the channel list, scrolled to it
                await("Back")
                click("Back")
            }
            val smartZap = ScreenDriver.app.getString(R.string.smart_zap)
            await(smartZap)
            val labels = nodes().map { it.label() }
            // Takes the first label after the smart-zap heading that names either channel; await
            // has already shown the heading, so indexOf finds it.
            val first = labels.drop(labels.indexOf(smartZap) + 1).first { "Channel One" in it || "Channel Two" in it }
            // The label itself is the failure message, which shows what came first instead.
            assertTrue(first, "Channel Two" in first)
        }
    }
}
