package com.obnofen.app.channels

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ObnofenViewModelFactory
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverMemberDto
import com.obnofen.stubs.FileServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        open("Add channel", "Stream URL")
        type("Name", "My Cam")
        type("Group", "Movies")
        type("Stream URL", "${server.baseUrl}/live/cam.m3u8")
        click("Save")
        await("the custom channel in the studio") { find("My Cam") != null }
        open("Movies One", "Rename")
        type("Rename", "Films")
        click("Save")
        open("Kids Zone", "Hide")
        click("Hide")
        type("Find", "HD")
        type("Replace with", "FHD")
        click("Replace in names")
        open("Create group", "Group name")
        type("Group name", "Evening")
        click("Films")
        click("Save")
        await("the studio's edits in the list") { listed() == listOf("Films", "Films", "My Cam", "News One FHD", "Sport FHD") }
        assertEquals("Evening", vm.visibleChannelGroups().first().name)
        click("Show hidden channels")
        await("the hidden channel shown on request") { "Kids Zone" in listed() }
    }
}
