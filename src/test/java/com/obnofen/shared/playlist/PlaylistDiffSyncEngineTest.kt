/*
 * Checks the diff and the two-way sync between an M3U playlist and an Xtream playlist through an
 * in-memory port. Channels are compared by name, each side's cached channel load is read from the
 * port, and a loader that always throws proves the cache is what gets used. Missing channels reach
 * the M3U side as custom channels and the Xtream side as a rewritten cache.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.ChannelGroup
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import com.obnofen.shared.panel.UserPrefsSync
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistDiffSyncEngineTest {
    /**
     * caches holds encoded channel loads by playlist id, and custom appends every upserted custom
     * channel without deduplication.
     */
    private class MemoryPort(private val playlists: List<Playlist>) : PlaylistDiffSyncPort {
        val caches = mutableMapOf<String, String>()
        val custom = mutableListOf<UserPrefsSync.CustomM3uChannelDto>()
        override fun getPlaylists() = playlists
        override suspend fun getChannelCachePayload(playlistId: String) = caches[playlistId]
        override suspend fun getCustomM3uChannels(playlistId: String) = custom.filter { it.playlistId == playlistId }
        override suspend fun upsertCustomM3uChannel(channel: UserPrefsSync.CustomM3uChannelDto) { custom += channel }
        override suspend fun saveChannelCache(playlistId: String, jsonPayload: String, cachedAtMs: Long) {
            caches[playlistId] = jsonPayload
        }
    }

    private fun ch(id: String, name: String, group: String = "News") = Channel(id, name, group, "http://s/$id")

    @Test
    fun syncBothWaysAddsEachSidesMissingChannelsToTheOther() = runBlocking {
        val m3u = Playlist("a", "A", PlaylistType.M3U_URL, url = "http://a")
        val xtream = Playlist("b", "B", PlaylistType.XTREAM, server = "http://b")
        val port = MemoryPort(listOf(m3u, xtream))
        // Playlist a has One and Two, with no EPG URL.
        port.caches["a"] = ChannelCacheCodec.encode(listOf(ChannelGroup("News", listOf(ch("1", "One"), ch("2", "Two")))), null)
        // Playlist b has One and Three, Three in a padded Sport group, plus an EPG URL the sync
        // must keep.
        port.caches["b"] = ChannelCacheCodec.encode(
            listOf(ChannelGroup("News", listOf(ch("x1", "One"), ch("x3", "Three", "  Sport  |")))), "http://b/epg.xml",
        )
        val loader = object : PlaylistDiffChannelLoader {
            // Any fallback to loading fails, so the engine must use the caches.
            override suspend fun loadChannelGroups(playlist: Playlist) = error("cache must be used")
        }

        val diff = PlaylistDiffSyncEngine.comparePlaylists(port, loader, "a", "b")
        // Added lists channels only in b, removed those only in a; One matches despite different
        // ids, so names decide.
        assertEquals(listOf("Three"), diff.added.map { it.name })
        assertEquals(listOf("Two"), diff.removed.map { it.name })

        // One channel is added on each side.
        assertEquals(1 to 1, PlaylistDiffSyncEngine.syncBothWays(port, loader, "a", "b"))
        // The M3U side gets a custom channel; the Xtream side's cache gets the channel, keeping its EPG URL.
        assertEquals(listOf("Three"), port.custom.map { it.name })
        val b = ChannelCacheCodec.decode(port.caches.getValue("b"))
        assertEquals("http://b/epg.xml", b.epgUrl)
        assertEquals(setOf("One", "Three", "Two"), b.groups.flatMap { g -> g.channels.map { it.name } }.toSet())
        // Now in sync: nothing more to add either way.
        assertEquals(0 to 0, PlaylistDiffSyncEngine.syncBothWays(port, loader, "a", "b"))
        // An unknown playlist id compares as an empty diff.
        assertEquals(PlaylistChannelDiff.Empty, PlaylistDiffSyncEngine.comparePlaylists(port, loader, "a", "zz"))
        // A playlist with no cache whose load fails stops the sync instead of counting as empty.
        port.caches.remove("b")
        assertTrue(runCatching { PlaylistDiffSyncEngine.syncBothWays(port, loader, "a", "b") }.isFailure)
        // The failed sync leaves b's cache unwritten.
        assertEquals(null, port.caches["b"])
    }

    @Test
    fun categoryNamesNormalizeSpacingAndEdgeSeparators() {
        assertEquals("UK News", CategoryNameNormalizer.normalize(" |UK   News| "))
        assertEquals("Sport", CategoryNameNormalizer.normalize("Sport:"))
        // A lone separator is kept rather than trimmed to an empty name.
        assertEquals("|", CategoryNameNormalizer.normalize(" | "))
    }
}
