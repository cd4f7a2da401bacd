/*
 * Drives the channel list and number entry against two local file servers, one serving a
 * 25-channel M3U list and the other the stream URLs it names. After hiding the second channel, it
 * checks that channel numbers follow the visible list. It also checks that an unknown number typed
 * on the on-screen keypad brings a toast and that digit keys on the remote tune a channel.
 */
package com.obnofen.app.playback

import android.view.KeyEvent
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChannelNumberEntryTest : PlaybackTestBase() {
    @Test
    fun digitsOnTheRemoteTuneTheChannelTheListNumbersSoAndTheKeypadSaysAnUnknownOneIsNotFound() {
        // The map is empty, so this server holds no files; its URLs only give the list something
        // to point to and the test something to compare with.
        FileServer(emptyMap()).start().use { streams ->
            val m3u = "#EXTM3U\n" + (1..25).joinToString("") { "#EXTINF:-1 group-title=\"News\",Ch $it\n${streams.baseUrl}/c$it.ts\n" }
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                launchWith(Playlist("p1", "Home", PlaylistType.M3U_URL, url = lists.baseUrl + "/list.m3u"))
                await("Ch 1")
                // The lists number the channels they show: with "Ch 2" hidden, [023] is "Ch 24".
                runBlocking { app.localStore.upsertChannelPref("p1", vm.visibleChannelGroups()[0].channels[1].id, hidden = true, sortOrder = 0) }
                await("Ch 2", gone = true)
                click("Ch 1")
                awaitThat("the first channel in the player") { playing() == streams.baseUrl + "/c1.ts" }
                click("Channel number")
                click("9")
                click("9")
                click("Go to channel")
                // 99 is past the 24 channels still visible, so no channel matches.
                awaitThat("a channel-not-found notice") { ShadowToast.getTextOfLatestToast() == "Channel not found" }
                // Keys 2 then 3 make number 23, which after the hide is Ch 24, whose stream is
                // c24.ts.
                press(KeyEvent.KEYCODE_2)
                press(KeyEvent.KEYCODE_3)
                awaitThat("the channel numbered 23 in the player") { playing() == streams.baseUrl + "/c24.ts" }
            }
        }
    }
}
