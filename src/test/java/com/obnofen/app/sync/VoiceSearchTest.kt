/*
 * Sends ACTION_SEARCH intents to MainActivity through Robolectric's ActivityController and checks
 * that each one is acted on exactly once. A "channel N" query tunes the Nth channel of the loaded
 * list, and a name query opens the search showing that name. The extra settle() after each wait
 * gives a recomposition the chance to handle the same intent a second time, which the assertions
 * would catch. The cold-start test saves the playlist before launching, so the intent arrives
 * before any channel exists.
 */
package com.obnofen.app.sync

import android.app.SearchManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obnofen.app.MainActivity
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** Voice and system search through MainActivity's search intent: one intent is handled once. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VoiceSearchTest {
    /**
     * Assigned from launch() in the first test before speak() uses it; reading it unassigned would
     * throw.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** A test's activities left open keep a later test's screens from recomposing. */
    @After
    fun stop() = closeAll()

    private fun speak(query: String) {
        // newIntent hands the intent to the already running activity instead of starting a new
        // one, and settle() then lets the screens process it.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query))
        settle()
    }

    /** Rows showing [name], not counting a text field holding it. */
    private fun rowsShowing(name: String) = nodes().count {
        // Nodes with EditableText are left out, so the search field that now holds the spoken
        // query is not counted as a row.
        it.config.getOrNull(SemanticsProperties.EditableText) == null && it.label().contains(name)
    }

    @Test
    fun channelTwoAndAChannelsNameSpokenEachFindItOnce() {
        FileServer(mapOf("/list.m3u" to m3u("Alpha News", "Beta Sport", "Gamma Kids"))).start().use { files ->
            controller = launch()
            addM3u("Home", files.baseUrl + "/list.m3u")
            await("Gamma Kids")

            // With the three-entry list, "channel 2" must pick the second entry, "Beta Sport".
            speak("channel 2")
            awaitThat("channel 2 tuned") { vm.state.value.selectedChannel?.name == "Beta Sport" }
            settle()
            assertEquals("Beta Sport", vm.state.value.selectedChannel?.name)
            vm.navigateBack()
            awaitThat("back from the player") { vm.state.value.selectedChannel == null }
            settle()
            // A second handling of the already consumed intent would select the channel again
            // after going back.
            assertNull("a recomposition tuned the spoken channel again", vm.state.value.selectedChannel)

            // "Gamma Kids" already shows in the channel list, so the count is taken first and the
            // search must add exactly one row.
            val before = rowsShowing("Gamma Kids")
            speak("Gamma Kids")
            awaitThat("the search shows the spoken name") { rowsShowing("Gamma Kids") == before + 1 }
            settle()
            assertEquals(before + 1, rowsShowing("Gamma Kids"))
            awaitThat("hub open") { vm.state.value.unifiedSearchVisible }
        }
    }

    @Test
    fun channelThreeSpokenOnAColdStartTunesOnceThePlaylistHasLoaded() {
        FileServer(mapOf("/list.m3u" to m3u("Alpha News", "Beta Sport", "Gamma Kids"))).start().use { files ->
            savePlaylist(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u"))
            // Here the intent is the one the activity starts with, so tuning has to wait until the
            // saved playlist has loaded from the file server.
            launch(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "channel 3"))
            awaitThat("channel 3 tuned") { vm.state.value.selectedChannel?.name == "Gamma Kids" }
        }
    }
}
