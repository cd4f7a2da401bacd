package com.obnofen.app.ui.helpers

import android.view.KeyEvent
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.closing
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The TV guide's remote keys do what the guide key settings say. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideRemoteKeysTest {

    @After fun stop() = closeAll()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theGuidesDownKeyReachesTheLastOfTwentyChannelsShowsItAndTheKeysActOnIt() {
        val files = FileServer(mapOf("/list.m3u" to m3u(*(1..20).map { "Ch $it" }.toTypedArray()))).start().also { closing += it }
        savePlaylist(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u"))
        launch()
        awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
        open("Settings", "Language")
        // The Info key's row steps through the actions: Default, PLAY_PAUSE, …; its ninth step is Favourite.
        repeat(9) { click("Info key") }
        assertEquals("Info key Favorites", find("Info key")!!.label())
        press(KeyEvent.KEYCODE_BACK)
        await("Info key", gone = true)
        vm.openEpgFullscreen() // the toolbar's Guide button, above the twenty rows
        await("Week overview")
        val shown = { nodes().count { it.label() == "Ch 20" } }
        val beforeGuide = shown()
        repeat(19) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
        // The guide draws its rows (seven) around the selected channel: the last one is among them.
        awaitThat("Ch 20 in the guide") { shown() > beforeGuide }
        press(KeyEvent.KEYCODE_INFO)
        val last = vm.visibleChannelGroups().flatMap { it.channels }.first { it.name == "Ch 20" }
        awaitThat("Ch 20 a favourite") { vm.state.value.favorites.map { it.channelId } == listOf(last.id) }
    }
}
