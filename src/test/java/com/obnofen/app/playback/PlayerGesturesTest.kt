/*
 * Checks that a vertical drag over the playing picture lowers the player's volume only when the
 * player-gestures setting is on. It also checks that the setting is read when the app starts.
 * Touch events go straight to the newest window's root view, and the volume is read from the media
 * session's player.
 */
package com.obnofen.app.playback

import android.os.SystemClock
import android.view.MotionEvent
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.stubs.FileServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerGesturesTest : PlaybackTestBase() {
    /** A finger drawn down the right half of the newest window. */
    private fun swipeDown() {
        val root = roots().last()
        val start = SystemClock.uptimeMillis()
        // Each event comes 16 ms after the one before. x stays at 75 % of the width, and y moves
        // down from 30 % of the height by 4 % a step, ending at 70 % on step 10.
        fun send(action: Int, step: Int) =
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, action, root.width * 0.75f, root.height * (0.3f + 0.04f * step), 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 10)
        settle()
    }

    private fun playChannelOne() {
        await("Channel One")
        click("Channel One")
        // Waiting for volume 1 fixes the baseline that the drag is measured against.
        awaitThat("the channel in the player") { playing()?.endsWith("/one.ts") == true && player().volume == 1f }
    }

    @Test
    fun aDragDownThePictureLowersTheVolumeOnlyWithPlayerGesturesOn() {
        // No server here serves the channel's stream; the checks rest only on the URL the player
        // holds and its volume.
        FileServer(mapOf("/list.m3u" to "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.ts\n")).start().use { lists ->
            runBlocking { app.localStore.setPlayerGesturesEnabled(false) }
            launchWith(Playlist("p1", "Home", PlaylistType.M3U_URL, url = lists.baseUrl + "/list.m3u"))
            playChannelOne()
            swipeDown()
            settle()
            assertEquals(1f, player().volume)
            // Turned on (as its settings row stores it), the next start's player takes the drag.
            runBlocking { app.localStore.setPlayerGesturesEnabled(true) }
            // The relaunch brings up a new player screen that reads the gesture setting stored
            // just before.
            launch(bindable = true)
            playChannelOne()
            swipeDown()
            awaitThat("the volume lowered") { player().volume < 1f }
        }
    }
}
