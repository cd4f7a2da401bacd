package com.obnofen.app.ui.helpers

import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.session.MediaLibraryService
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.closing
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import org.junit.After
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

    @After fun stop() = closeAll()

    @Test
    fun aUdpChannelReachesThePlayerThroughTheProxyUrl() {
        // The proxy stands in as a web server: the player asks it for /udp/<group>:<port>.
        val proxy = FileServer(emptyMap()).start().also { closing += it }
        val files = FileServer(mapOf("/list.m3u" to "#EXTM3U\n#EXTINF:-1 group-title=\"Multicast\",Multicast One\nudp://@239.1.1.1:1234\n"))
            .start().also { closing += it }
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // Binding to PlaybackService returns this service's binder for the media library
        // interface.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)),
        )
        savePlaylist(Playlist("p1", "Home", PlaylistType.M3U_URL, url = files.baseUrl + "/list.m3u"))
        launch(bindable = true)
        awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
        open("Settings", "Language")
        click("UDP proxy")
        // The field takes host:port, so the server's base URL is entered without its scheme.
        type("host:port", proxy.baseUrl.removePrefix("http://"))
        click("Save")
        // Back closes Settings. Waiting until Language is gone shows it has closed before the
        // channel is clicked.
        press(KeyEvent.KEYCODE_BACK)
        await("Language", gone = true)
        click("Multicast One")
        // The request path holds the group and port, without the @.
        awaitThat("a request for the proxied stream") { proxy.requests.any { it.startsWith("/udp/239.1.1.1:1234") } }
    }
}
