package com.obnofen.app.ui

import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.panel.SetupRepository
import com.obnofen.app.data.panel.SetupUrlResolver
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.runUntil
import com.obnofen.app.ui.ScreenDriver.setPanel
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.PanelStandIn
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** QR setup, the Xtream connection limit, exit confirm and channel health/latency, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetupAndLimitsTest : AppFlowTest() {
    @Test
    fun theQrDialogShowsTheSetupPageThePanelServesAppliesThePlaylistSentToItAndSendsAPlaylistToTheCodeATvShows() {
        val files = mutableMapOf<String, String>()
        // The panel's token matches the one given to setPanel below.
        PanelStandIn(token = "secret").use { panel ->
            FileServer(files).start().use { server ->
                files["/phone.m3u"] = m3u("Phone Channel" to "News", base = server.baseUrl)
                launch()
                setPanel(panel.playlistsUrl, "secret")
                open("Command palette", "Ações")
                open("Configurar pelo celular (QR)", "Quick setup")
                // The result is ignored: single below fails if no session was opened.
                runUntil { panel.sessions.isNotEmpty() }
                val code = panel.sessions.keys.single()
                // The screen shows the panel's setup page for this code, for user-1.
                await("${panel.baseUrl}/setup.html?code=$code&user=user-1")
                await("Code: $code")
                // Submits the playlist to the code's session, as the phone would, and the app
                // should apply it and close the dialog.
                SetupRepository().submitPlaylist(
                    SetupUrlResolver.resolveBaseUrl(panel.baseUrl), code, "From phone", PlaylistType.M3U_URL, url = server.baseUrl + "/phone.m3u",
                )
                await("Phone Channel")
                await("Quick setup", gone = true)

                // As the phone half: the playlist goes to the code the TV half shows.
                open("Command palette", "Ações")
                open("Configurar pelo celular (QR)", "Quick setup")
                runUntil { panel.sessions.size == 2 }
                // The second session is the one this dialog opened, so its code is the one that is
                // not the first.
                val tvCode = panel.sessions.keys.single { it != code }
                await("Code: $tvCode")
                click("Send to a TV")
                type("TV code", tvCode)
                // "From phone" picks the playlist stored earlier as the one to send.
                click("From phone")
                awaitThat("the playlist at the TV's session") { panel.sessions[tvCode] != null }
                // The session's "url" entry prints with quotes, so the expected text wraps the URL
                // in them.
                assertEquals("\"${server.baseUrl}/phone.m3u\"", panel.sessions[tvCode]!!["url"].toString())
                await("Quick setup", gone = true)

                // A panel entered as an address and port with no scheme is reported, not a crash.
                setPanel("127.0.0.1:8765", "secret")
                // Having no scheme, the panel address must end in an error in the state rather
                // than a crash, with no code given.
                open("Command palette", "Ações")
                open("Configurar pelo celular (QR)", "Quick setup")
                vm.await("the setup's error") { it.pairingError != null && it.pairingCode == null }
            }
        }
    }

    @Test
    fun anXtreamAccountAtItsLimitShowsTheBannerAndATuneAsksFirst() {
        // Two active connections fill the account's limit, as the banner's "2 of 2" shows.
        val xtream = XtreamServer("anna", "s3cret", live = listOf(XtreamServer.Stream(11, "News One", "News"))).apply { activeConnections = 2 }
        xtream.start().use { server ->
            launch()
            open("Add playlist", "M3U URL")
            click("Xtream Codes")
            type("Name", "Home")
            type("Server", server.baseUrl)
            type("Username", "anna")
            type("Password", "s3cret")
            click("Save")
            await("Connection limit reached: 2 of 2")
            click("News One")
            await("2 of 2 connections are in use. Play anyway?")
            click("Play")
            // The banner leaving is taken as playback having started.
            await("Connection limit reached: 2 of 2", gone = true)
        }
    }

    @Test
    fun backAtTheTopAsksBeforeLeavingWhenConfirmExitIsOn() {
        val controller = launch()
        val activity = controller.get()
        await("Add playlist")
        // The dispatcher is called directly and does not run the looper, so settle follows.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        await("Leave the app?")
        click("Cancel")
        await("Leave the app?", gone = true)
        // Cancel keeps the activity running.
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        click("Exit")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun twoPickedChannelsAreHealthCheckedAndComparedForLatency() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u("Channel One" to "News", "Channel Two" to "Movies", base = server.baseUrl)
            // The bodies are served at the channels' stream URLs, so the checks reach them.
            files["/channel.one.m3u8"] = "one"
            files["/channel.two.m3u8"] = "two"
            launch()
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Channel Two")
            // Picking channels in this mode also offers the health and latency actions.
            click("Lock channels")
            click("Channel One")
            click("Channel Two")
            click("Check health")
            click("Compare latency")
            await("Channel One:")
            await("Channel Two:")
            assertTrue(text().contains(Regex("Channel One: \\d+ ms")))
            val playlistId = runBlocking { app.localStore.getPlaylists() }.single().id
            runUntil { runBlocking { app.localStore.getChannelHealthMap() }.size >= 2 }
            // Both stored health entries have keys that start with this playlist's id.
            assertEquals(2, runBlocking { app.localStore.getChannelHealthMap() }.keys.count { it.startsWith(playlistId) })
        }
    }
}
