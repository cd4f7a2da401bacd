package com.obnofen.app.ui.helpers

import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.session.MediaLibraryService
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A udp:// channel plays through the UDP proxy set in the settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UdpProxyTest {
    private val run = AppRun()

    @Before fun start() = run.start(bindable = true)

    @After fun stop() = run.stop()

    @Test
    fun aUdpChannelReachesThePlayerThroughTheProxyUrl() {
        // The proxy stands in as a web server: the player asks it for /udp/<group>:<port>.
        val proxy = FileServer(emptyMap()).start().also { run.closing += it }
        val files = FileServer(mapOf("/list.m3u" to "#EXTM3U\n#EXTINF:-1 group-title=\"Multicast\",Multicast One\nudp://@239.1.1.1:1234\n"))
            .start().also { run.closing += it }
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        shadowOf(run.app).setComponentNameAndServiceForBindService(
            ComponentName(run.app, PlaybackService::class.java),
            service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)),
        )
        run.savePlaylist(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u"))
        val vm = run.launch()
        run.awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
        run.open("Settings", "Language")
        click("UDP proxy")
        type("host:port", proxy.baseUrl.removePrefix("http://"))
        click("Save")
        run.press(KeyEvent.KEYCODE_BACK)
        run.await("Language", gone = true)
        click("Multicast One")
        run.awaitThat("a request for the proxied stream") { proxy.requests.any { it.startsWith("/udp/239.1.1.1:1234") } }
    }
}
