/*
 * Drives an Xtream account through the app's screens. Its one series has two episodes in season 1
 * and one in season 2. After each episode ends, the test checks which stream the media session's
 * player holds. Within a season a countdown moves on by itself, while the season's last episode
 * waits for an answer to a prompt.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.clickUntilShown
import com.obnofen.stubs.XtreamServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NextEpisodeTest : PlaybackTestBase() {
    @Test
    fun anEpisodesEndCountsDownToTheNextAndASeasonsEndAsksToGoOn() {
        // Season 1 holds two episodes and season 2 holds one, so the second end reached is a
        // season's end.
        val series = XtreamServer.Series(1, "Harbour", "Drama", mapOf(1 to listOf("Arrival", "Storm"), 2 to listOf("Return")))
        XtreamServer("anna", "s3cret", live = listOf(XtreamServer.Stream(1, "News One", "News")), series = listOf(series)).start().use { server ->
            launchWith(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "anna", password = "s3cret"))
            await("News One")
            clickUntilShown("Series", "Harbour")
            clickUntilShown("Harbour", "Arrival")
            click("Arrival")
            // The episode (five seconds) ends; the next one plays once the countdown has run out.
            await("Next episode in")
            // The player holds the next episode's stream on the local server, addressed with the
            // account's name and password.
            awaitThat("the second episode in the player") { playing() == "${server.baseUrl}/series/anna/s3cret/1102.mkv" }
            // The season's last episode ends: the app asks before the next season.
            await("Go on to the next season?")
            click("Play season 2")
            // Only answering the prompt moves the player to season 2's episode.
            awaitThat("the next season's episode in the player") { playing() == "${server.baseUrl}/series/anna/s3cret/1201.mkv" }
        }
    }
}
