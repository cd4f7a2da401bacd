package com.obnofen.app.ui

import android.view.KeyEvent
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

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
    fun twoLockedChannelsAskForTheParentalPinAndTheRightOneTunes() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u(server.baseUrl, "Channel One" to "News", "Channel Two" to "Movies", "Channel Three" to "Sport")
            launch()
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Channel Three")
            open("Settings", "Language")
            click("Set parental PIN")
            type("New PIN", "4321")
            click("Save")
            press(KeyEvent.KEYCODE_BACK)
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
        press(KeyEvent.KEYCODE_BACK)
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
            launch()
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Late Film")
            open("Settings", "Language")
            click("Children")
            click("Kids mode")
            press(KeyEvent.KEYCODE_BACK)
            await("Late Film", gone = true)
            await("Cartoon")
        }
    }
}
