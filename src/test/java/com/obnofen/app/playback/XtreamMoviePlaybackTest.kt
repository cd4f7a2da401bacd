/*
 * Plays the movie that playXtreamMovie opens. It checks the stream URL in the player, and that the
 * skip bar's forward button moves playback ahead by a minute.
 */
package com.obnofen.app.playback

import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class XtreamMoviePlaybackTest : PlaybackTestBase() {
    @Test
    fun anXtreamMovieOpenedFromItsDetailsReachesTheExoPlayerAndItsSkipBarJumpsAMinute() {
        playXtreamMovie().use { server ->
            awaitThat("a request for the movie") { server.sawRequest("/movie/anna/s3cret/7.mp4") }
            assertEquals("${server.baseUrl}/movie/anna/s3cret/7.mp4", playing())
            // The skip bar jumps by its span (one minute by default), not by the skip step.
            click("Forward 1 min")
            // A 60 000 ms jump from near the start passes 50 000 ms, which leaves room for
            // wherever playback stood before the jump.
            awaitThat("a minute ahead") { player().currentPosition >= 50_000 }
        }
    }
}
