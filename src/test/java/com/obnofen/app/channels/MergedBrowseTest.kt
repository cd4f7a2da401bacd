/*
 * Loads two playlists that share a channel name, selects both in the merged-browse screen from
 * Settings, and confirms the merged view. The merged view must list every channel of both
 * playlists, and the chosen playlist ids must be persisted in the local store.
 */
package com.obnofen.app.channels

import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.vm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
class MergedBrowseTest : ChannelScreens() {
    @Test
    fun twoPlaylistsBrowseAsOneMergedList() {
        launch()
        addPlaylist("A", "Alpha" to "News", "Shared" to "News")
        // Shared exists in both playlists. The check below compares sets, so it does not depend on
        // how many times Shared is listed.
        addPlaylist("B", "Beta" to "Sport", "Shared" to "News")
        open("Settings", "Language")
        open("Browse playlists as one", "Browse as one list")
        // Both playlists are ticked before the confirm button is pressed.
        click("A")
        click("B")
        click("Browse as one list")
        awaitThat("the merged list") { vm.isMergedView() && listed().toSet() == setOf("Alpha", "Shared", "Beta") }
        await("Beta")
        assertTrue(find("Alpha") != null)
        // The merged selection is stored as exactly the two playlists' ids.
        assertEquals(setOf(vm.state.value.playlists.first { it.name == "A" }.id, vm.state.value.playlists.first { it.name == "B" }.id),
            runBlocking { app.localStore.getMergedPlaylistIds() })
    }
}
