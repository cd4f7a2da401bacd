package com.obnofen.app.playback

import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import com.obnofen.app.R
import com.obnofen.app.data.local.WatchContentType
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContinueWatchingTest : PlaybackTestBase() {
    @After fun closeActivities() = closeAll()

    /** Shows the player's bar, tapping the picture when it has hidden. */
    private fun showPlayerBar() {
        if (find("Back") == null) {
            nodes().first { SemanticsActions.OnClick in it.config && it.label().isBlank() }.config[SemanticsActions.OnClick].action!!.invoke()
            settle()
        }
    }

    /** Leaves the player through its back button. */
    private fun leavePlayer() {
        showPlayerBar()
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

    @Test
    fun aBookmarkMadeIn20sIntoAMoviePlaysItFromThereAndIsRemovedInTheSettings() {
        playXtreamMovie().use {
            awaitThat("the movie 20 s in") { player().currentPosition >= 20_000 }
            showPlayerBar()
            click(app.getString(R.string.player_add_bookmark))
            awaitThat("bookmark stored") { runBlocking { app.localStore.getPlaybackBookmarks() }.isNotEmpty() }
            val markedAt = runBlocking { app.localStore.getPlaybackBookmarks() }.single().positionMs
            // Played on past it, the movie's own resume point is later than the bookmark.
            awaitThat("the movie 30 s in") { player().currentPosition >= 30_000 }
            leavePlayer()
            open("Settings", "Language")
            click("Big Film " + app.getString(R.string.bookmark_type_vod) + " ·") // the bookmark's row: title, kind and position
            awaitThat("the movie plays from the bookmark") { player().isPlaying && player().currentPosition in markedAt until markedAt + 5_000 }
            leavePlayer()
            open("Settings", "Language")
            click(app.getString(R.string.bookmark_remove))
            awaitThat("bookmark removed") { runBlocking { app.localStore.getPlaybackBookmarks() }.isEmpty() }
        }
    }

    @Test
    fun anEpisodeStoppedPartWayPlaysAgainFromContinueWatchingAndCountsDownToTheNextAtItsEnd() {
        val series = XtreamServer.Series(1, "Harbour", "Drama", mapOf(1 to listOf("Arrival", "Storm")))
        XtreamServer("anna", "s3cret", live = listOf(XtreamServer.Stream(1, "News One", "News")), series = listOf(series)).start().use { server ->
            // As after an earlier run: the episode "Arrival" (id 1101) stopped 1 s into what it was thought to last.
            runBlocking { app.localStore.upsertWatchProgress(WatchProgressEntity("x1", "1101", WatchContentType.EPISODE, "Arrival", 1_000, 600_000, 1)) }
            launchWith(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "anna", password = "s3cret"))
            await("News One")
            click("Movies")
            await("Arrival 0 / 10 min")
            click("Arrival 0 / 10 min")
            awaitThat("the episode plays") { playing() == "${server.baseUrl}/series/anna/s3cret/1101.mkv" }
            // The episode (five seconds) ends: the next one of its series follows.
            await("Next episode in")
            awaitThat("the next episode plays") { playing() == "${server.baseUrl}/series/anna/s3cret/1102.mkv" }
        }
    }
}
