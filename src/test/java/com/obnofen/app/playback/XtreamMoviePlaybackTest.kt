package com.obnofen.app.playback

import com.obnofen.app.ui.ScreenDriver.awaitThat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class XtreamMoviePlaybackTest : PlaybackTestBase() {
    @Test
    fun anXtreamMovieOpenedFromItsDetailsReachesTheExoPlayer() {
        playXtreamMovie().use { server ->
            awaitThat("a request for the movie") { server.sawRequest("/movie/anna/s3cret/7.mp4") }
            assertEquals("${server.baseUrl}/movie/anna/s3cret/7.mp4", playing())
        }
    }
}
