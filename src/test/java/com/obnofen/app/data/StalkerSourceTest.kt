/*
 * Runs the Stalker client against a stub portal and checks live groups, the guide, VOD, series,
 * stream and archive links, and the error for an unreachable portal. The repositories share one
 * StalkerClient. Channel links and VOD commands are resolved into URLs that the portal answers
 * with 200. A store-backed repository returns cached groups after the portal is closed.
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
import com.obnofen.app.data.protocol.StalkerClient
import com.obnofen.shared.errors.UserFacingErrorMapper
import com.obnofen.shared.i18n.UserFacingErrorStringsProvider
import com.obnofen.shared.protocol.ProtocolException
import com.obnofen.shared.settings.AppLocale
import com.obnofen.shared.protocol.StalkerErrorKind
import com.obnofen.stubs.StalkerPortal
import com.obnofen.stubs.StalkerPortal.Channel
import com.obnofen.stubs.StalkerPortal.Movie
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
class StalkerSourceTest {
    private val mac = "00:1A:79:12:34:56"
    /**
     * News One is the only channel with archive days and is used for the archive test. Long Show
     * has seasons, so it is expected among the series rather than the VOD items.
     */
    private val portal = StalkerPortal(
        mac,
        channels = listOf(Channel(1, "News One", "News", "news.one", archiveDays = 2), Channel(2, "News Two", "News", "news.two"), Channel(3, "News Three", "News", "news.three"), Channel(4, "Sport One", "Sport", "sport.one")),
        vod = listOf(Movie(7, "Big Film", "Movies"), Movie(8, "Long Show", "Movies", mapOf(1 to listOf("Pilot", "Second"), 2 to listOf("Return")))),
        programmes = programmes,
    ).start()
    /**
     * The playlist spells the MAC address in lowercase with dashes, while the portal is started
     * with the colon form. The loads below are expected to succeed with this spelling.
     */
    private val playlist = Playlist("s1", "Portal", PlaylistType.STALKER, url = "${portal.baseUrl}/c/", macAddress = "00-1a-79-12-34-56")
    private val client = StalkerClient()

    @After fun stop() = portal.close()

    @Test
    fun liveGroupsGuideVodAndSeriesLoadAndChannelsStayCached() = runBlocking {
        val store = SourceFixtures.store()
        val repository = PlaylistRepository(store, stalkerClient = client)
        val load = repository.loadChannelGroups(playlist)
        assertEquals(listOf("News" to listOf("News One", "News Two", "News Three"), "Sport" to listOf("Sport One")), load.groups.names())

        val epg = EpgRepository(store, stalkerClient = client).loadPrograms(playlist, load.groups.flatMap { it.channels }).programs
        assertEquals(guide, epg.keys())

        // Only Big Film is listed as VOD, since Long Show is a series.
        val vod = VodRepository(stalkerClient = client).loadVod(playlist)
        assertEquals(listOf("Big Film"), vod.items.map { it.name })
        // The movie's command string is resolved into a stream URL before it is requested.
        assertEquals(200, status(repository.resolveStalkerVodStream(playlist, vod.items[0].stalkerCmd!!)))

        val series = SeriesRepository(stalkerClient = client)
        val show = series.loadSeries(playlist).items.single()
        val seasons = series.loadSeriesInfo(playlist, show.id)
        assertEquals(listOf(1 to listOf("Pilot", "Second"), 2 to listOf("Return")), seasons.map { s -> s.seasonNumber to s.episodes.map { it.title } })
        // An episode's streamUrl also goes through resolveStalkerVodStream. This one is Return,
        // the first episode of season 2.
        assertEquals(200, status(repository.resolveStalkerVodStream(playlist, seasons[1].episodes[0].streamUrl)))

        portal.close()
        // The portal is closed, so an equal load shows the channel groups came from the store's
        // cache.
        assertEquals(load, repository.loadChannelGroups(playlist))
    }

    @Test
    fun createLinkAndArchiveResolveToPlayableUrls() = runBlocking {
        // No store is passed here, since this test needs no cache.
        val repository = PlaylistRepository(stalkerClient = client)
        val channel = repository.loadChannelGroups(playlist).groups[0].channels[0]
        assertEquals(200, status(repository.resolveStalkerStream(playlist, channel)))
        // The archive covers Morning News, which ran from an hour before now to an hour after, on
        // News One, the channel with archive days.
        val archive = CatchupUrlBuilder.buildCatchupUrl(PlaylistType.STALKER, channel, programmes[0].startMs, programmes[0].stopMs, stalkerClient = client, portalUrl = playlist.url, macAddress = mac)!!
        assertTrue(archive, archive.contains("/play/tv_archive/"))
        assertEquals(200, status(archive))
    }

    @Test
    fun unreachablePortalGivesTheApiUrlError() {
        // The portal is closed before any request, so the first API call fails.
        portal.close()
        val error = runCatching { runBlocking { PlaylistRepository().loadChannelGroups(playlist) } }.exceptionOrNull()
        // The failure is the Stalker API_URL kind, and the English mapper gives the message
        // checked next.
        assertEquals(ProtocolException.Stalker(StalkerErrorKind.API_URL), error)
        assertEquals("Stalker API URL not found", UserFacingErrorMapper.resolve(error, UserFacingErrorStringsProvider.forLocale(AppLocale.EN)))
    }
}
