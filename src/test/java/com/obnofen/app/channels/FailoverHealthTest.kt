/*
 * Drives the phone app end to end through a cross-playlist failover check. Two M3U playlists that
 * share a Sport One channel are loaded from the stub file server, and a stored override points
 * News at a mirror URL. From Settings the test asks for failover groups, runs the playlist health
 * check and approves the alternates it found. The file map shared with the base class decides
 * which stream paths answer, so the health results follow from the entries set before launch.
 * Probe progress is recorded from the view model's state flow while the check runs.
 */
package com.obnofen.app.channels

import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.vm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
class FailoverHealthTest : ChannelScreens() {
    @Test
    fun theSettingsSuggestGroupsAcrossPlaylistsAndProbeThePlaylistAndAnAliveAlternateFoundIsAddedOnApproval() {
        // Only these two stream paths are given content. The health check below expects two
        // working channels and one unresponsive one out of three.
        files["/live/sport.one.m3u8"] = "#EXTM3U"
        files["/live/mirror.m3u8"] = "#EXTM3U"
        launch()
        // Other is added first so that Home, added last, is the selected playlist that the next
        // line reads.
        addPlaylist("Other", "Sport One" to "Sport")
        addPlaylist("Home", "Sport One" to "Sport", "News" to "News", "Weather" to "News")
        val home = vm.state.value.selectedPlaylist!!.id
        val news = vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == "News" }
        val mirror = "${server.baseUrl}/live/mirror.m3u8"
        // The override swaps News's stream URL for the served mirror. The wait that follows holds
        // until the visible list shows the new URL.
        runBlocking { app.localStore.upsertChannelOverride(ChannelOverrideEntity(home, news.id, streamUrl = mirror)) }
        awaitThat("News playing its mirror") { vm.visibleChannelGroups().any { g -> g.channels.any { it.streamUrl == mirror } } }
        open("Settings", "Language")
        click("Suggest failover groups across playlists")
        // This passes once there is exactly one group and its members come from two distinct
        // playlists, namely Sport One from Other and Sport One from Home.
        awaitThat("one group of both playlists' Sport One") { vm.state.value.failoverGroups.singleOrNull()?.members?.map { it.playlistId }?.toSet()?.size == 2 }

        val progress = mutableListOf<String>()
        // The unconfined dispatcher starts the collector at once in the calling thread. Each
        // non-null probeProgress seen before cancel is appended, and repeats from re-emitted
        // states are removed later with distinct().
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { vm.state.collect { s -> s.probeProgress?.let { progress += it } } }
        click("Check the playlist's health")
        await("2 working, 0 dead, 1 unresponsive, 0 geoblocked, 0 DRM of 3 channels")
        watch.cancel()
        // The probe reports a running count out of three, visiting News, then Weather, then Sport
        // One.
        assertEquals(listOf("Checking 1/3 · News", "Checking 2/3 · Weather", "Checking 3/3 · Sport One"), progress.distinct())
        awaitThat("each channel's health in the list") {
            // Each row label joins the channel name, its group and its health word. Weather is the
            // one channel that is not working.
            listOf("Sport One Sport · Working", "News News · Working", "Weather News · Not working").all { row -> nodes().any { it.label() == row } }
        }
        click("Add the alternates")
        awaitThat("the mirror stored as News's alternate") {
            // After approval, the only stored alternate is the mirror, attached to News's channel
            // id.
            runBlocking { app.localStore.loadFailoverConfig() }.alternates.map { it.channelId to it.url } == listOf(news.id to mirror)
        }
    }
}
