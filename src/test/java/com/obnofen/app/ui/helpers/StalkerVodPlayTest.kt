package com.obnofen.app.ui.helpers

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.VodDownloadPaths
import com.obnofen.stubs.StalkerPortal
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A Stalker movie opened from the Movies tab downloads and plays the links its portal creates, not its raw cmd. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StalkerVodPlayTest {
    private val run = AppRun()

    @Before fun start() = run.start()

    @After fun stop() = run.stop()

    @Test
    fun aStalkerMovieDownloadsAndPlaysTheLinksItsPortalCreates() {
        val portal = StalkerPortal(
            "00:1A:79:12:34:56",
            channels = listOf(StalkerPortal.Channel(1, "News One", "News", "news.one")),
            vod = listOf(StalkerPortal.Movie(7, "Big Film", "Movies")),
        ).start().also { run.closing += it }
        run.savePlaylist(Playlist("s1", "Portal", PlaylistType.STALKER, url = "${portal.baseUrl}/c/", macAddress = "00-1a-79-12-34-56"))
        val viewModel = run.launch()
        run.await("News One")
        run.open("Movies", "Big Film")
        click("Big Film")
        click("Download")
        val downloads = VodDownloadPaths.downloadDirectory(run.app)
        run.awaitThat("the movie saved from the portal's link") {
            downloads.listFiles().orEmpty().any { it.name.startsWith("Big") && it.length() > 0 } && portal.requests.any { it.startsWith("/play/vod/") }
        }
        if (find("Play") == null) click("Big Film")
        click("Play")
        run.awaitThat("the movie's link") { viewModel.state.value.selectedChannel?.streamUrl.orEmpty().startsWith("${portal.baseUrl}/play/vod/") }
        assertTrue(viewModel.state.value.selectedChannel!!.streamUrl.contains("play_token="))
    }
}
