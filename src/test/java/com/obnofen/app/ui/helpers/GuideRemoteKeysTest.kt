package com.obnofen.app.ui.helpers

import android.view.KeyEvent
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.closing
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.xmltv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The TV guide's remote keys move its selection into view, do what the guide key settings say, and OK tunes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideRemoteKeysTest {

    @After fun stop() = closeAll()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theGuidesKeysScrollItsSelectedRowIntoViewActOnItAndOkTunesItsProgramme() {
        val now = System.currentTimeMillis()
        // No space in the names: m3u() would make "Ch 01" the tvg-id "ch.01", and the guide reads ".01" as a country
        // domain, so every "ch.NN" id would match the first channel.
        val names = (1..11).map { "Ch%02d".format(it) }
        val guideXml = xmltv(names.map { Programme(it.lowercase(), "On $it", now - 3_600_000L, now + 3_600_000L) })
        val files = FileServer(mapOf("/list.m3u" to m3u(*names.toTypedArray()), "/guide.xml" to guideXml)).start().also { closing += it }
        savePlaylist(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u", epgUrl = files.baseUrl + "/guide.xml"))
        launch()
        vm.await("the guide loaded") { it.epgPrograms.size == 11 }
        open("Settings", "Language")
        // The Info key's row steps through the actions: Default, PLAY_PAUSE, …; its ninth step is Favourite.
        repeat(9) { click("Info key") }
        assertEquals("Info key Favorites", find("Info key")!!.label())
        press(KeyEvent.KEYCODE_BACK)
        await("Info key", gone = true)
        vm.openEpgFullscreen() // the toolbar's Guide button
        await("Week overview")
        val guide = roots().last()
        // The channel names the guide's grid draws whole (a row scrolled out of view has none of its height left).
        val drawn = {
            nodes(windows = listOf(guide)).filter { it.label() in names && it.size.height > 0 && it.boundsInWindow.height >= it.size.height - 1 }
                .map { it.label() }
        }
        fun pressAndSee(keyCode: Int, times: Int, selected: String) {
            repeat(times) { press(keyCode) }
            awaitThat("$selected drawn in the guide") { selected in drawn() }
        }
        pressAndSee(KeyEvent.KEYCODE_DPAD_DOWN, 6, "Ch07")
        pressAndSee(KeyEvent.KEYCODE_DPAD_DOWN, 4, "Ch11")
        press(KeyEvent.KEYCODE_INFO)
        val channel = { name: String -> vm.visibleChannelGroups().flatMap { it.channels }.first { it.name == name } }
        awaitThat("Ch11 a favourite") { vm.state.value.favorites.map { it.channelId } == listOf(channel("Ch11").id) }
        pressAndSee(KeyEvent.KEYCODE_DPAD_UP, 10, "Ch01")
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        vm.await("Ch02 tuned from the guide") { it.selectedChannel?.id == channel("Ch02").id && !it.showEpgGuide }
    }
}
