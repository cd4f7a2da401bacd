package com.obnofen.app.playback

import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.session.MediaLibraryService
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.runUntil
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.StalkerPortal
import com.obnofen.stubs.StubServer
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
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
 * seeing what the ExoPlayer asks for. One test class a job, each in its own JVM.
 */
abstract class PlaybackTestBase {
    protected val app = RuntimeEnvironment.getApplication() as ObnofenApp
    protected var service: org.robolectric.android.controller.ServiceController<PlaybackService>? = null

    @Before
    fun initWorkManager() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    /** Creates the app's PlaybackService and lets the app bind it, as Android would. */
    protected fun bindPlaybackService() {
        val controller = Robolectric.buildService(PlaybackService::class.java).create()
        service = controller
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            controller.get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)),
        )
    }

    /** The media session is one per process: the next test's service starts its own. */
    @After
    fun destroyPlaybackService() {
        service?.destroy()
    }

    protected fun launch() = Robolectric
        .buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        .setup().also { repeat(10) { Thread.sleep(30); settle(2) } }

    protected fun await(what: String, done: () -> Boolean) {
        if (!runUntil(300, done)) error("never $what:\n${text()}\nplayer: ${playing()} sessions: ${service?.get()?.sessions?.size}")
    }

    protected fun awaitText(label: String) = await("\"$label\" on screen") { find(label) != null }

    /** The URL of the item the ExoPlayer holds. */
    protected fun playing(): String? =
        service?.get()?.sessions?.firstOrNull()?.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    /** The ExoPlayer of the app's media session. */
    protected fun player() = service!!.get().sessions.first().player

    /** Starts the app with an Xtream account holding the movie "Big Film" (id 7) and plays it from its details. */
    protected fun playXtreamMovie(): XtreamServer {
        val server = XtreamServer("anna", "s3cret", live = listOf(XtreamServer.Stream(1, "News One", "News")),
            vod = listOf(XtreamServer.Stream(7, "Big Film", "Movies")))
        server.start()
        launchWith(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "anna", password = "s3cret"))
        awaitText("News One")
        click("Movies")
        awaitText("Big Film")
        click("Big Film")
        click("Play")
        return server
    }

    protected fun StubServer.sawRequest(path: String) = requests.any { it.startsWith(path) }

    /** Starts the app with [playlist] stored, as after an earlier run. */
    protected fun launchWith(playlist: Playlist) {
        runBlocking { app.localStore.savePlaylists(listOf(playlist)) }
        bindPlaybackService()
        launch()
    }

}
