package com.obnofen.app.playback

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaLibraryService
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.StubServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Playback from the app's start: MainActivity with the app's own PlaybackService bound, the stand-ins
 * seeing what the ExoPlayer asks for.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun initWorkManager() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    /** Creates the app's PlaybackService and lets the app bind it, as Android would. */
    private fun bindPlaybackService(): PlaybackService {
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)),
        )
        return service
    }

    private fun launch() = Robolectric
        .buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        .setup().also { repeat(10) { Thread.sleep(30); settle(2) } }

    private fun await(what: String, done: () -> Boolean) {
        repeat(300) { if (done()) return; Thread.sleep(25); settle(2) }
        error("never $what:\n${text()}")
    }

    private fun StubServer.sawRequest(path: String) = requests.any { it.startsWith(path) }

    @Test
    fun anM3uChannelTappedInTheListReachesTheExoPlayer() {
        FileServer(emptyMap()).start().use { streams ->
            val m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\n${streams.baseUrl}/one.m3u8\n" +
                "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Channel Two\n${streams.baseUrl}/two.m3u8\n"
            FileServer(mapOf("/list.m3u" to m3u)).start().use { lists ->
                bindPlaybackService()
                launch()
                await("the start screen") { find("Add playlist") != null }
                click("Add playlist")
                type("Name", "Home")
                type("M3U URL", lists.baseUrl + "/list.m3u")
                click("Save")
                await("the channels") { find("Channel Two") != null }
                click("Channel One")
                await("a request for the channel's stream") { streams.sawRequest("/one.m3u8") }
            }
        }
    }
}
