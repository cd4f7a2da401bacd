package com.obnofen.app.playback

import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.settle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContinueWatchingTest : PlaybackTestBase() {
    /** Leaves the player through its back button, tapping the picture first when its bar has hidden. */
    private fun leavePlayer() {
        if (find("Back") == null) {
            nodes().first { SemanticsActions.OnClick in it.config && it.label().isBlank() }.config[SemanticsActions.OnClick].action!!.invoke()
            settle()
        }
        click("Back")
    }

    @Test
    fun aMovieStoppedPartWayShowsUnderContinueWatchingAndResumesThere() {
        playXtreamMovie().use {
            awaitThat("the movie 20 s in") { player().currentPosition >= 20_000 }
            leavePlayer()
            await("Continue watching")
            val stoppedAt = player().currentPosition
            // The row's entry (title, then minutes watched) plays the movie on from where it stopped.
            click("Big Film 0 / 1 min")
            // From the start the movie would take 20 s to get there; resumed, it is there at once.
            // Robolectric's clock moves only as the test runs the looper: loading takes a little of it, playing 20 s all of it.
            val clickedAt = SystemClock.uptimeMillis()
            awaitThat("the movie resumed") { player().isPlaying && player().currentPosition >= stoppedAt }
            assertTrue("took ${SystemClock.uptimeMillis() - clickedAt} ms", SystemClock.uptimeMillis() - clickedAt < 10_000)
        }
    }
}
