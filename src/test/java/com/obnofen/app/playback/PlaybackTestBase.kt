package com.obnofen.app.playback

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaLibraryService
import com.obnofen.app.MainActivity
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.stubs.StubServer
import com.obnofen.stubs.XtreamServer
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Playback from the app's start: MainActivity with the app's own PlaybackService bound, the stand-ins
 * seeing what the ExoPlayer asks for. One test class a job, each in its own JVM.
 */
abstract class PlaybackTestBase {
    protected var service: org.robolectric.android.controller.ServiceController<PlaybackService>? = null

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
        await("News One")
        click("Movies")
        await("Big Film")
        click("Big Film")
        click("Play")
        return server
    }

    protected fun StubServer.sawRequest(path: String) = requests.any { it.startsWith(path) }

    /** Starts the app with [playlist] stored, as after an earlier run. */
    protected fun launchWith(playlist: Playlist) {
        savePlaylist(playlist)
        bindPlaybackService()
        launch(bindable = true)
    }

}
