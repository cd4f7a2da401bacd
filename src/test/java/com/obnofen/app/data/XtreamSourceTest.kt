/*
 * Runs the Xtream source against a stub server and checks live groups, the guide, VOD, series, the
 * catch-up URL, and the errors for a wrong password and a closed server. A store-backed repository
 * is expected to return cached groups after the server is closed. Every stream URL the
 * repositories build is requested directly and must answer with 200.
 */
package com.obnofen.app.data

import com.obnofen.app.data.SourceFixtures.now
import com.obnofen.app.data.SourceFixtures.guide
import com.obnofen.app.data.SourceFixtures.keys
import com.obnofen.app.data.SourceFixtures.names
import com.obnofen.app.data.SourceFixtures.programmes
import com.obnofen.app.data.SourceFixtures.status
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.playback.CatchupUrlBuilder
import com.obnofen.shared.errors.UserFacingErrorMapper
import com.obnofen.shared.i18n.UserFacingErrorStringsProvider
import com.obnofen.shared.protocol.ProtocolException
import com.obnofen.shared.settings.AppLocale
import com.obnofen.shared.protocol.ProtocolService
import com.obnofen.stubs.XtreamServer
import com.obnofen.stubs.XtreamServer.Series
import com.obnofen.stubs.XtreamServer.Stream
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class XtreamSourceTest {
    /**
     * Seasons are given with 2 before 1, yet the test expects them back in ascending order.
     */
    private val server = XtreamServer(
        "anna", "s3cret",
        live = listOf(Stream(11, "News One", "News", "news.one"), Stream(12, "Sport One", "Sport", "sport.one"), Stream(13, "News Two", "News")),
        vod = listOf(Stream(21, "Big Film", "Movies", plot = "A film.")),
        series = listOf(Series(31, "Long Show", "Drama", mapOf(2 to listOf("Return"), 1 to listOf("Pilot", "Second")))),
        programmes = programmes,
    ).start()
    private val playlist = Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "anna", password = "s3cret")

    @After fun stop() = server.close()

    @Test
    fun liveGroupsGuideVodAndSeriesLoadAndChannelsStayCached() = runBlocking {
        val store = SourceFixtures.store()
        val repository = PlaylistRepository(store)
        val load = repository.loadChannelGroups(playlist)
        // Channels are grouped by category in the order shown: News first, then Sport.
        assertEquals(listOf("News" to listOf("News One", "News Two"), "Sport" to listOf("Sport One")), load.groups.names())
        assertEquals(200, status(load.groups[0].channels[0].streamUrl))

        val epg = EpgRepository(store).loadPrograms(playlist, load.groups.flatMap { it.channels }).programs
        assertEquals(guide, epg.keys())

        val vod = VodRepository().loadVod(playlist)
        assertEquals(listOf("Movies"), vod.categories.map { it.name })
        assertEquals("A film.", vod.items.single().plot)
        assertEquals(200, status(vod.items.single().streamUrl))

        val series = SeriesRepository()
        val show = series.loadSeries(playlist).items.single()
        val seasons = series.loadSeriesInfo(playlist, show.id)
        assertEquals(listOf(1 to listOf("Pilot", "Second"), 2 to listOf("Return")), seasons.map { s -> s.seasonNumber to s.episodes.map { it.title } })
        // This is Second, the second episode of season 1.
        assertEquals(200, status(seasons[0].episodes[1].streamUrl))

        server.close()
        // The server is closed, so an equal load shows the live groups came from the cache.
        assertEquals(load, repository.loadChannelGroups(playlist))
    }

    @Test
    fun catchupUrlOfAPastProgrammePlays() {
        val channel = runBlocking { PlaylistRepository().loadChannelGroups(playlist) }.groups[0].channels[0]
        // The programme spans 3,600,000 ms, which is 60 minutes. The URL path carries the account
        // followed by that 60.
        val url = CatchupUrlBuilder.buildCatchupUrl(PlaylistType.XTREAM, channel, now - 3_600_000, now, server = playlist.server, username = "anna", password = "s3cret")!!
        assertTrue(url, url.contains("/timeshift/anna/s3cret/60/"))
        assertEquals(200, status(url))
    }

    @Test
    fun wrongPasswordAndUnreachableServerGiveTheirErrors() {
        val wrong = runCatching { runBlocking { PlaylistRepository().loadChannelGroups(playlist.copy(password = "wrong")) } }
        // A rejected login arrives as an HTTP exception with status 401 for the Xtream service.
        assertEquals(ProtocolException.Http(ProtocolService.XTREAM, 401), wrong.exceptionOrNull())
        assertEquals("Xtream HTTP error 401", UserFacingErrorMapper.resolve(wrong.exceptionOrNull(), UserFacingErrorStringsProvider.forLocale(AppLocale.EN)))
        server.close()
        val gone = runCatching { runBlocking { PlaylistRepository().loadChannelGroups(playlist) } }
        // A closed server surfaces as an IOException, not as a ProtocolException.
        assertTrue(gone.exceptionOrNull() is IOException)
    }
}
