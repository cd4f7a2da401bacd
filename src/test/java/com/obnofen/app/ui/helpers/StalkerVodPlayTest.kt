/*
 * Adds a Stalker portal playlist, downloads a movie from its details and then plays it. The test
 * checks that both actions go through the /play/vod/ links the portal hands out. The portal is
 * started with a MAC, one live channel and one movie. Seeing the live channel shows the portal
 * loaded before the Movies tab is opened.
 */
package com.obnofen.app.ui.helpers

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.VodDownloadPaths
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.closing
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.savePlaylist
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.StalkerPortal
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A Stalker movie opened from the Movies tab downloads and plays the links its portal creates, not its raw cmd. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StalkerVodPlayTest {

    @After fun stop() = closeAll()

    @Test
    fun aStalkerMovieDownloadsAndPlaysTheLinksItsPortalCreates() {
        val portal = StalkerPortal(
            "00:1A:79:12:34:56",
            channels = listOf(StalkerPortal.Channel(1, "News One", "News", "news.one")),
            vod = listOf(StalkerPortal.Movie(7, "Big Film", "Movies")),
        ).start().also { closing += it }
        // The playlist gives the MAC with hyphens and in lower case, while the portal has it in
        // colon, upper-case form.
        savePlaylist(Playlist("s1", "Portal", PlaylistType.STALKER, url = "${portal.baseUrl}/c/", macAddress = "00-1a-79-12-34-56"))
        launch()
        // Keeps the view model as it is after launch, for the checks at the end.
        val viewModel = vm
        await("News One")
        open("Movies", "Big Film")
        click("Big Film")
        click("Download")
        val downloads = VodDownloadPaths.downloadDirectory(app)
        // Waits until a non-empty file whose name starts with Big is saved and the portal has seen
        // a /play/vod/ request.
        awaitThat("the movie saved from the portal's link") {
            downloads.listFiles().orEmpty().any { it.name.startsWith("Big") && it.length() > 0 } && portal.requests.any { it.startsWith("/play/vod/") }
        }
        // Reopens the details if they closed after the download.
        if (find("Play") == null) click("Big Film")
        click("Play")
        awaitThat("the movie's link") { viewModel.state.value.selectedChannel?.streamUrl.orEmpty().startsWith("${portal.baseUrl}/play/vod/") }
        // The played link must carry the portal's play_token.
        assertTrue(viewModel.state.value.selectedChannel!!.streamUrl.contains("play_token="))
    }
}
