package com.obnofen.app.ui

import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.common.util.concurrent.Futures
import com.obnofen.app.work.ProfileAutoBackupWorker
import java.util.UUID
import java.util.concurrent.Executors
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
import com.obnofen.app.ui.ScreenDriver.runUntil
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
/** Profiles, PINs, parental locks and kids mode, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilesParentalTest : AppFlowTest() {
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
    fun aPinSetOnAnExistingProfileIsAskedUntilItIsRemoved() {
        launch()
        open("Settings", "Language")
        click("Add profile")
        type("Profile name", "Anna")
        click("Save")
        runUntil { runBlocking { app.localStore.listProfiles() }.size == 2 }
        click("Anna")
        type("New PIN", "1234")
        click("Save")
        open("Choose profile", "Choose a profile")
        click("Anna")
        await("Enter the PIN of this profile")
        click("Cancel")
        click("Cancel")
        await("Choose a profile", gone = true)
        back()
        await("Language", gone = true)
        open("Settings", "Language")
        click("Anna")
        click("Remove PIN")
        open("Choose profile", "Choose a profile")
        click("Anna")
        val anna = runBlocking { app.localStore.listProfiles() }.first { it.name == "Anna" }
        runUntil { runBlocking { app.localStore.getActiveProfileId() } == anna.id }
        assertTrue(find("Enter the PIN of this profile") == null)
    }

    @Test
    fun aProfileAutoBackupRestoresADeletedFavourite() {
        FileServer(mapOf("/list.m3u" to m3u("http://127.0.0.1:1", "Channel One" to "News"))).start().use { server ->
            val vm = ViewModelProvider(launch().get())[ObnofenViewModel::class.java]
            addM3u(server.baseUrl + "/list.m3u")
            await("Channel One")
            val favourites = { runBlocking { app.localStore.getFavorites() }.size }
            val channel = vm.state.value.channelGroups.first().channels.first()
            vm.toggleFavorite(channel)
            runUntil { favourites() == 1 }
            val executor = Executors.newSingleThreadExecutor()
            val params = WorkerParameters(
                UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, executor,
                WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
                { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
            )
            runBlocking { ProfileAutoBackupWorker(app, params).doWork() }
            vm.toggleFavorite(channel)
            runUntil { favourites() == 0 }
            open("Settings", "Language")
            click("Restore")
            click("Restore")
            runUntil { favourites() == 1 }
            assertEquals(1, favourites())
        }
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
    fun kidsModeSwitchedOnInSettingsLeavesOnlyTheAllowedGroups() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u(server.baseUrl, "Cartoon" to "Children", "Late Film" to "Movies")
            val controller = launch()
            addM3u(server.baseUrl + "/list.m3u")
            await("Late Film")
            click("Late Film")
            await("Cartoon", gone = true)
            ViewModelProvider(controller.get())[ObnofenViewModel::class.java].navigateBack()
            runUntil { text().contains("· Late Film") } // in the recent-channels rail
            open("Settings", "Language")
            click("Children")
            click("Kids mode")
            back()
            await("Late Film", gone = true)
            await("Cartoon")
            assertFalse(text(), text().contains("Late Film"))
        }
    }

    @Test
    fun aMovieOfALockedGroupAsksForTheParentalPin() {
        val live = listOf(XtreamServer.Stream(11, "Film Channel", "Films"))
        XtreamServer("anna", "s3cret", live, vod = listOf(XtreamServer.Stream(21, "Night Movie", "Films"))).start().use { server ->
            launch()
            open("Add playlist", "M3U URL")
            click("Xtream Codes")
            type("Server", server.baseUrl)
            type("Username", "anna")
            type("Password", "s3cret")
            click("Save")
            await("Film Channel")
            open("Settings", "Language")
            click("Set parental PIN")
            type("New PIN", "4321")
            click("Save")
            click("Lock adult content")
            back()
            await("Language", gone = true)
            click("Lock channels")
            click("Film Channel")
            click("Lock selected")
            type("PIN", "4321")
            click("Unlock")
            open("Movies", "Night Movie")
            click("Night Movie")
            click("Play")
            await("Enter the parental PIN")
        }
    }
}
