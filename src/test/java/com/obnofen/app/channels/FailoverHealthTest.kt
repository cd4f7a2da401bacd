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
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ObnofenViewModelFactory
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.nodes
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
class FailoverHealthTest : ChannelScreens() {
    @Test
    fun theSettingsSuggestGroupsAcrossPlaylistsAndProbeThePlaylistAndAnAliveAlternateFoundIsAddedOnApproval() {
        files["/live/sport.one.m3u8"] = "#EXTM3U"
        files["/live/mirror.m3u8"] = "#EXTM3U"
        launch()
        addPlaylist("Other", "Sport One" to "Sport")
        addPlaylist("Home", "Sport One" to "Sport", "News" to "News", "Weather" to "News")
        val home = vm.state.value.selectedPlaylist!!.id
        val news = vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == "News" }
        val mirror = "${server.baseUrl}/live/mirror.m3u8"
        runBlocking { app.localStore.upsertChannelOverride(ChannelOverrideEntity(home, news.id, streamUrl = mirror)) }
        await("News playing its mirror") { vm.visibleChannelGroups().any { g -> g.channels.any { it.streamUrl == mirror } } }
        open("Settings", "Language")
        click("Suggest failover groups across playlists")
        await("one group of both playlists' Sport One") { vm.state.value.failoverGroups.singleOrNull()?.members?.map { it.playlistId }?.toSet()?.size == 2 }

        val progress = mutableListOf<String>()
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { vm.state.collect { s -> s.probeProgress?.let { progress += it } } }
        click("Check the playlist's health")
        awaitText("2 working, 0 dead, 1 unresponsive, 0 geoblocked, 0 DRM of 3 channels")
        watch.cancel()
        assertEquals(listOf("Checking 1/3 · News", "Checking 2/3 · Weather", "Checking 3/3 · Sport One"), progress.distinct())
        await("each channel's health in the list") {
            listOf("Sport One Sport · Working", "News News · Working", "Weather News · Not working").all { row -> nodes().any { it.label() == row } }
        }
        click("Add the alternates")
        await("the mirror stored as News's alternate") {
            runBlocking { app.localStore.loadFailoverConfig() }.alternates.map { it.channelId to it.url } == listOf(news.id to mirror)
        }
    }
}
