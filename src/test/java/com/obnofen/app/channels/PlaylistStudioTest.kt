/*
 * Uses the playlist studio to make a series of edits: add a custom channel, rename one channel,
 * hide another, replace text in names, and create a group. It then checks that the channel list
 * reflects every edit. Hidden channels come back only when requested.
 */
package com.obnofen.app.channels

import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
class PlaylistStudioTest : ChannelScreens() {
    @Test
    fun theStudioAddsRenamesHidesGroupsAndFindReplacesAndTheListShowsIt() {
        launch()
        addPlaylist("Home", "News One HD" to "News", "Sport HD" to "Sport", "Movies One" to "Movies", "Kids Zone" to "Kids")
        open("Settings", "Language")
        open("Playlist studio", "Replace in names")
        // The custom channel's stream URL points at the stub server. No content is registered for
        // that path, and the test only checks that the channel appears in the lists.
        open("Add channel", "Stream URL")
        type("Name", "My Cam")
        type("Group", "Movies")
        type("Stream URL", "${server.baseUrl}/live/cam.m3u8")
        click("Save")
        awaitThat("the custom channel in the studio") { find("My Cam") != null }
        open("Movies One", "Rename")
        type("Rename", "Films")
        click("Save")
        open("Kids Zone", "Hide")
        // The second Hide confirms the dialog opened from the row's Hide option.
        click("Hide")
        type("Find", "HD")
        type("Replace with", "FHD")
        click("Replace in names")
        open("Create group", "Group name")
        type("Group name", "Evening")
        // In the group dialog, tapping Films, the renamed Movies One, adds it to Evening.
        click("Films")
        click("Save")
        // Films appears twice: once in Evening and once in Movies beside My Cam. Both HD names
        // have become FHD, and Kids Zone is hidden.
        awaitThat("the studio's edits in the list") { listed() == listOf("Films", "Films", "My Cam", "News One FHD", "Sport FHD") }
        // The new custom group is listed ahead of the playlist's own groups.
        assertEquals("Evening", vm.visibleChannelGroups().first().name)
        click("Show hidden channels")
        awaitThat("the hidden channel shown on request") { "Kids Zone" in listed() }
    }
}
