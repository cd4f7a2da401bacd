package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.StalkerPortal
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class XtreamMoviePlaybackTest : PlaybackTestBase() {
    @Test
    fun anXtreamMovieOpenedFromItsDetailsReachesTheExoPlayer() {
        val server = XtreamServer("anna", "s3cret", live = listOf(XtreamServer.Stream(1, "News One", "News")),
            vod = listOf(XtreamServer.Stream(7, "Big Film", "Movies"))).start()
        server.use {
            launchWith(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "anna", password = "s3cret"))
            awaitText("News One")
            click("Movies")
            awaitText("Big Film")
            click("Big Film")
            click("Play")
            await("a request for the movie") { server.sawRequest("/movie/anna/s3cret/7.mp4") }
            assertEquals("${server.baseUrl}/movie/anna/s3cret/7.mp4", playing())
        }
    }
}
