/*
 * Loads one M3U text both from the stub HTTP server and from a local file, and checks its groups,
 * its stream resolution, its guide link and caching. The playlist's relative guide and stream
 * paths are resolved against its own URL. The guide is loaded for the playlist's channels and
 * compared with the fixture programmes. Closing the server before a second load shows the groups
 * come from the store's cache.
 */
package com.obnofen.app.data

import com.obnofen.app.data.SourceFixtures.now
import com.obnofen.app.data.SourceFixtures.guide
import com.obnofen.app.data.SourceFixtures.keys
import com.obnofen.app.data.SourceFixtures.names
import com.obnofen.app.data.SourceFixtures.programmes
import com.obnofen.app.data.SourceFixtures.status
import com.obnofen.app.data.m3u.PlaylistUriReader
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.xmltv
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class M3uSourceTest {
    /**
     * News One uses a relative stream path that the server answers. Sport One uses an absolute URL
     * that nothing here serves.
     */
    private val playlistText = """
        #EXTM3U url-tvg="guide.xml"
        #EXTINF:-1 tvg-id="news.one" group-title="News",News One
        streams/news1.m3u8
        #EXTINF:-1 tvg-id="sport.one" group-title="Sport",Sport One
        http://127.0.0.1:9/sport.ts
    """.trimIndent()
    /**
     * An extra programme for a channel that is not in the playlist. The guide comparison below
     * expects only the fixture programmes, so this one must be dropped.
     */
    private val guideXml = xmltv(programmes + Programme("other.one", "Not In The List", now, now + 60_000))
    private val server = FileServer(mapOf("/tv/list.m3u" to playlistText, "/tv/guide.xml" to guideXml, "/tv/streams/news1.m3u8" to "#EXTM3U")).start()

    @After fun stop() = server.close()

    @Test
    fun urlAndFilePlaylistsLoadGroupsAndGuideAndStayCached() = runBlocking {
        val store = SourceFixtures.store()
        val repository = PlaylistRepository(store, localUriReader = { PlaylistUriReader.read(RuntimeEnvironment.getApplication(), it) })
        val playlist = Playlist("m1", "List", PlaylistType.M3U_URL, url = "${server.baseUrl}/tv/list.m3u")
        val load = repository.loadChannelGroups(playlist)
        assertEquals(listOf("News" to listOf("News One"), "Sport" to listOf("Sport One")), load.groups.names())
        // A 200 status shows the relative path was resolved against the playlist's URL, to
        // /tv/streams/news1.m3u8.
        assertEquals(200, status(load.groups[0].channels[0].streamUrl))
        // The url-tvg value "guide.xml" is resolved against the playlist's location.
        assertEquals("${server.baseUrl}/tv/guide.xml", load.epgUrl)

        val epg = EpgRepository(store).loadPrograms(playlist.copy(epgUrl = load.epgUrl!!), load.groups.flatMap { it.channels })
        assertEquals(guide, epg.programs.keys())

        val file = File.createTempFile("list", ".m3u").apply { writeText(playlistText) }
        val fromFile = repository.loadChannelGroups(Playlist("m2", "File", PlaylistType.M3U_URL, url = "file://${file.absolutePath}"))
        assertEquals(listOf("News One", "Sport One"), fromFile.groups.flatMap { g -> g.channels.map { it.name } })

        // With the server closed, an equal result can only come from the cache kept in the store.
        server.close()
        assertEquals(load, repository.loadChannelGroups(playlist))
    }
}
