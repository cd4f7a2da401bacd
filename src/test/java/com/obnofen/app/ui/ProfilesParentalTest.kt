package com.obnofen.app.ui

import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.panel.SetupRepository
import com.obnofen.app.data.panel.SetupUrlResolver
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.PanelStandIn
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** Profiles, PINs, parental locks, QR setup, announcements, exit confirm and the Xtream connection limit, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilesParentalTest {
    private val app = (RuntimeEnvironment.getApplication() as ObnofenApp).also {
        if (!WorkManager.isInitialized()) WorkManager.initialize(it, Configuration.Builder().build())
    }

    @Before
    fun mediaSessionHostUnbindable() {
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
    }

    private fun launch(): ActivityController<MainActivity> = Robolectric
        .buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        .setup().also { repeat(10) { Thread.sleep(30); settle(2) } }

    private fun await(label: String, gone: Boolean = false) {
        repeat(200) {
            if ((find(label) == null) == gone) return
            Thread.sleep(25)
            settle(2)
        }
        error("\"$label\" ${if (gone) "still" else "never"} on screen:\n${text()}")
    }

    /** Clicks [control] until [shows] is on screen (a click during start-up loads may be lost). */
    private fun open(control: String, shows: String) {
        repeat(3) {
            click(control)
            repeat(40) { if (find(shows) != null) return; Thread.sleep(25); settle(2) }
        }
        await(shows)
    }

    /** Back in the newest window (a dialog closes itself). */
    private fun back() {
        val root = roots().last()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle()
    }

    private fun addM3u(url: String) {
        open("Add playlist", "M3U URL")
        type("Name", "Home")
        type("M3U URL", url)
        click("Save")
    }

    private fun setPanel(panel: PanelStandIn) {
        open("Sync with panel", "Panel URL")
        type("Panel URL", panel.playlistsUrl)
        type("Panel token", "secret")
        click("Save")
    }

    private fun m3u(base: String, vararg channels: Pair<String, String>) = "#EXTM3U\n" + channels.joinToString("") { (name, group) ->
        "#EXTINF:-1 group-title=\"$group\",$name\n$base/${name.replace(" ", "")}.ts\n"
    }

    @Test
    fun aSecondProfileWithAPinIsCreatedAndEnteredAfterAWrongPin() {
        launch()
        open("Settings", "Language")
        click("Add profile")
        type("Profile name", "Anna")
        type("PIN", "1234")
        click("Save")
        open("Choose profile", "Choose a profile")
        await("Anna")
        click("Anna")
        await("Enter the PIN of this profile")
        type("PIN", "0000")
        click("Unlock")
        await("Wrong profile PIN")
        type("PIN", "1234")
        click("Unlock")
        await("Enter the PIN of this profile", gone = true)
        val anna = runBlocking { app.localStore.listProfiles() }.first { it.name == "Anna" }
        assertEquals(anna.id, runBlocking { app.localStore.getActiveProfileId() })
    }

    @Test
    fun twoLockedChannelsAskForTheParentalPinAndTheRightOneTunes() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u(server.baseUrl, "Channel One" to "News", "Channel Two" to "Movies", "Channel Three" to "Sport")
            launch()
            addM3u(server.baseUrl + "/list.m3u")
            await("Channel Three")
            open("Settings", "Language")
            click("Set parental PIN")
            type("New PIN", "4321")
            click("Save")
            back()
            await("Language", gone = true)

            click("Lock channels")
            click("Channel One")
            click("Channel Two")
            click("Lock selected")
            // Locking groups asks for the PIN too (pinForGroupOptions is on by default).
            await("Enter the parental PIN")
            type("PIN", "4321")
            click("Unlock")
            await("Lock selected", gone = true)
            await("Lock channels")

            for (name in listOf("Channel Two", "Channel One")) {
                click(name)
                await("Enter the parental PIN")
                if (name == "Channel Two") {
                    click("Cancel")
                    await("Enter the parental PIN", gone = true)
                }
            }
            type("PIN", "1111")
            click("Unlock")
            await("Wrong PIN")
            type("PIN", "4321")
            click("Unlock")
            await("Enter the parental PIN", gone = true)
            await("Channel Three", gone = true)
        }
    }

    @Test
    fun kidsModeSwitchedOnInSettingsLeavesOnlyTheAllowedGroups() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u(server.baseUrl, "Cartoon" to "Children", "Late Film" to "Movies")
            launch()
            addM3u(server.baseUrl + "/list.m3u")
            await("Late Film")
            open("Settings", "Language")
            click("Children")
            click("Kids mode")
            back()
            await("Late Film", gone = true)
            await("Cartoon")
        }
    }

    @Test
    fun pinForSettingsAsksBeforeSettingsOpen() {
        launch()
        open("Settings", "Language")
        click("Set parental PIN")
        type("New PIN", "4321")
        click("Save")
        click("PIN for settings")
        back()
        await("Language", gone = true)
        click("Settings")
        await("Enter the parental PIN")
        type("PIN", "1111")
        click("Unlock")
        await("Wrong PIN")
        assertTrue(find("Language") == null)
        type("PIN", "4321")
        click("Unlock")
        await("Language")
    }

    @Test
    fun twoPickedChannelsAreHealthCheckedAndComparedForLatency() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u(server.baseUrl, "Channel One" to "News", "Channel Two" to "Movies")
            files["/ChannelOne.ts"] = "one"
            files["/ChannelTwo.ts"] = "two"
            launch()
            addM3u(server.baseUrl + "/list.m3u")
            await("Channel Two")
            click("Lock channels")
            click("Channel One")
            click("Channel Two")
            click("Check health")
            click("Compare latency")
            await("Channel One:")
            await("Channel Two:")
            assertTrue(text().contains(Regex("Channel One: \\d+ ms")))
            val playlistId = runBlocking { app.localStore.getPlaylists() }.single().id
            repeat(200) { if (runBlocking { app.localStore.getChannelHealthMap() }.size < 2) { Thread.sleep(25); settle(2) } }
            assertEquals(2, runBlocking { app.localStore.getChannelHealthMap() }.keys.count { it.startsWith(playlistId) })
        }
    }

    @Test
    fun theQrDialogShowsTheSetupPageThePanelServesAndAppliesThePlaylistSentToIt() {
        val files = mutableMapOf<String, String>()
        PanelStandIn(token = "secret").use { panel ->
            FileServer(files).start().use { server ->
                files["/phone.m3u"] = m3u(server.baseUrl, "Phone Channel" to "News")
                launch()
                setPanel(panel)
                open("Command palette", "Ações")
                open("Configurar pelo celular (QR)", "Quick setup")
                repeat(200) { if (panel.sessions.isEmpty()) { Thread.sleep(25); settle(2) } }
                val code = panel.sessions.keys.single()
                await("${panel.baseUrl}/setup.html?code=$code&user=user-1")
                await("Code: $code")
                SetupRepository().submitPlaylist(
                    SetupUrlResolver.resolveBaseUrl(panel.baseUrl), code, "From phone", PlaylistType.M3U_URL, url = server.baseUrl + "/phone.m3u",
                )
                await("Phone Channel")
                await("Quick setup", gone = true)
            }
        }
    }

    @Test
    fun anXtreamAccountAtItsLimitShowsTheBannerAndATuneAsksFirst() {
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
            await("Connection limit reached: 2 of 2", gone = true)
        }
    }

    @Test
    fun backAtTheTopAsksBeforeLeavingWhenConfirmExitIsOn() {
        val controller = launch()
        val activity = controller.get()
        await("Add playlist")
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        await("Leave the app?")
        click("Cancel")
        await("Leave the app?", gone = true)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        click("Exit")
        assertTrue(activity.isFinishing)
    }
}
