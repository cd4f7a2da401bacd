package com.obnofen.app.sync

import android.app.SearchManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import com.obnofen.app.MainActivity
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Issue 15: voice and system search through MainActivity's search intent: one intent is handled once. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VoiceSearchTest {
    private val h = AppHarness()

    private fun speak(query: String) {
        h.controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query))
        settle()
    }

    /** Rows showing [name], not counting a text field holding it. */
    private fun rowsShowing(name: String) = nodes().count {
        it.config.getOrNull(SemanticsProperties.EditableText) == null && it.label().contains(name)
    }

    private fun <T> androidx.compose.ui.semantics.SemanticsConfiguration.getOrNull(key: androidx.compose.ui.semantics.SemanticsPropertyKey<T>): T? =
        if (contains(key)) get(key) else null

    @Test
    fun channelTwoAndAChannelsNameSpokenEachFindItOnce() {
        FileServer(mapOf("/list.m3u" to AppHarness.m3u("Alpha News", "Beta Sport", "Gamma Kids"))).start().use { files ->
            h.launch()
            h.addM3u("Home", files.baseUrl + "/list.m3u")
            h.await("Gamma Kids")

            speak("channel 2")
            h.until("channel 2 tuned") { h.vm.state.value.selectedChannel?.name == "Beta Sport" }
            h.vm.navigateBack()
            h.until("back from the player") { h.vm.state.value.selectedChannel == null }
            settle()
            assertNull("a recomposition tuned the spoken channel again", h.vm.state.value.selectedChannel)

            val before = rowsShowing("Gamma Kids")
            speak("Gamma Kids")
            h.until("the search shows the spoken name") { rowsShowing("Gamma Kids") == before + 1 }
            settle()
            assertEquals(before + 1, rowsShowing("Gamma Kids"))
            h.until("hub open") { h.vm.state.value.unifiedSearchVisible }
        }
    }

    @Test
    fun channelThreeSpokenOnAColdStartTunesOnceThePlaylistHasLoaded() {
        FileServer(mapOf("/list.m3u" to AppHarness.m3u("Alpha News", "Beta Sport", "Gamma Kids"))).start().use { files ->
            runBlocking { h.app.localStore.savePlaylists(listOf(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u"))) }
            h.controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "channel 3")).setup()
            h.until("channel 3 tuned") { h.vm.state.value.selectedChannel?.name == "Gamma Kids" }
        }
    }
}
