/*
 * Drives the app's screens against a local Xtream server to play a past programme from an archive
 * channel. It checks that the player gets the timeshift URL, that the catch-up bar shows, that the
 * speed control changes playback speed and that going back to live restores normal speed.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.stubs.Programme
import com.obnofen.stubs.XtreamServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatchupPlaybackTest : PlaybackTestBase() {
    @Test
    fun aPastProgrammeOfAnXtreamArchiveChannelPlaysItsTimeshiftUrlWithTheCatchupBarAndBackToLiveAtNormalSpeed() {
        // Yesterday 20:00-21:00 UTC: past at any hour, in the archive, and on the catch-up picker's previous day.
        val now = System.currentTimeMillis()
        // now - now % 86_400_000 is today's 00:00 UTC, and subtracting four hours gives 20:00 UTC
        // the day before.
        val start = now - now % 86_400_000 - 4 * 3_600_000
        val programmes = listOf(Programme("news.one", "Old Match", start, start + 3_600_000))
        // archiveDays = 3 puts the channel in the archive, and epgId ties it to the programme
        // above.
        val server = XtreamServer("anna", "s3cret", live = listOf(XtreamServer.Stream(1, "News One", "News", epgId = "news.one", archiveDays = 3)),
            programmes = programmes).start()
        server.use {
            launchWith(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "anna", password = "s3cret"))
            await("News One")
            click("News One")
            await("Archive")
            click("Archive")
            click("Previous day")
            await("Old Match")
            click("Old Match")
            // The player's URL goes through the timeshift path for this account and, as checked
            // next, ends in the stream id with .m3u8.
            awaitThat("the programme's timeshift URL in the player") { playing()?.contains("/timeshift/anna/s3cret/60/") == true }
            assertTrue(playing()!!.endsWith("/1.m3u8"))
            awaitThat("the catch-up bar") { text().contains("Catch-up timeline") }
            awaitThat("the player's request for the programme") { server.sawRequest("/timeshift/anna/s3cret/60/") }
            // The catch-up plays at the speed picked; back on live the stream runs at normal speed again.
            click("Speed 1.0x")
            awaitThat("the catch-up at 1.5x") { player().playbackParameters.speed == 1.5f }
            click("Back to live")
            // The URL and the speed are checked together, so a live stream still running at 1.5x
            // would fail.
            awaitThat("the live stream at 1.0x") { playing()?.contains("/live/anna/s3cret/1.") == true && player().playbackParameters.speed == 1f }
        }
    }
}
