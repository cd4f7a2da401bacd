/*
 * Finds which channels differ between two playlists and copies the missing ones into each side.
 * Channels for each playlist come from its decoded channel cache if one is readable, or else from
 * the loader. M3U_URL playlists also include their custom channels. syncBothWays runs the
 * comparison and then addChannelsToPlaylist on both sides. That call stores channels as custom M3U
 * entries for M3U_URL playlists, and rewrites the encoded channel cache for XTREAM and STALKER
 * playlists. Duplicates are judged by lowercase channel name.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.ChannelGroup
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import com.obnofen.shared.panel.UserPrefsSync

/**
 * Playlist diff & sync over [PlaylistDiffSyncPort].
 */
object PlaylistDiffSyncEngine {
    suspend fun comparePlaylists(
        port: PlaylistDiffSyncPort,
        loader: PlaylistDiffChannelLoader,
        idA: String,
        idB: String,
    ): PlaylistChannelDiff {
        // If either id is missing from the port's playlists, the result is Empty and no channels
        // are loaded.
        val playlistA = port.getPlaylists().firstOrNull { it.id == idA } ?: return PlaylistChannelDiff.Empty
        val playlistB = port.getPlaylists().firstOrNull { it.id == idB } ?: return PlaylistChannelDiff.Empty
        val channelsA = loadChannelsForDiff(port, loader, playlistA)
        val channelsB = loadChannelsForDiff(port, loader, playlistB)
        return PlaylistChannelDiff.compare(channelsA, channelsB)
    }

    suspend fun syncBothWays(
        port: PlaylistDiffSyncPort,
        loader: PlaylistDiffChannelLoader,
        idA: String,
        idB: String,
    ): Pair<Int, Int> {
        val diff = comparePlaylists(port, loader, idA, idB)
        // When the diff is empty on both sides, the method returns before any write. Otherwise the
        // playlist list is fetched once and shared by both merges.
        if (diff.added.isEmpty() && diff.removed.isEmpty()) return 0 to 0
        val playlists = port.getPlaylists()
        val addedToA = addChannelsToPlaylist(port, loader, playlists, idA, diff.added)
        val addedToB = addChannelsToPlaylist(port, loader, playlists, idB, diff.removed)
        return addedToA to addedToB
    }

    /** Merge [channels] into [targetPlaylistId]. @return number newly added. */
    suspend fun addChannelsToPlaylist(
        port: PlaylistDiffSyncPort,
        loader: PlaylistDiffChannelLoader,
        playlists: List<Playlist>,
        targetPlaylistId: String,
        channels: List<Channel>,
    ): Int {
        if (channels.isEmpty()) return 0
        val playlist = playlists.firstOrNull { it.id == targetPlaylistId } ?: return 0
        // M3U_URL playlists take new channels as custom entries. XTREAM and STALKER playlists have
        // them merged into their cached group list.
        return when (playlist.type) {
            PlaylistType.M3U_URL -> addDiffChannelsAsCustomM3u(port, targetPlaylistId, channels)
            PlaylistType.XTREAM, PlaylistType.STALKER -> mergeDiffChannelsIntoCache(
                port, loader, targetPlaylistId, channels, playlist,
            )
        }
    }

    suspend fun loadChannelsForDiff(
        port: PlaylistDiffSyncPort,
        loader: PlaylistDiffChannelLoader,
        playlist: Playlist,
    ): List<Channel> {
        // The cache is preferred, and the loader runs only when there is no readable cache. A
        // loader failure propagates to the caller.
        var groups = readCachedGroups(port, playlist.id)
            ?: loader.loadChannelGroups(playlist)
        // Only M3U_URL playlists carry custom channels, so they alone are merged here and count in
        // the diff.
        if (playlist.type == PlaylistType.M3U_URL) {
            val custom = port.getCustomM3uChannels(playlist.id)
            if (custom.isNotEmpty()) groups = mergeM3uCustomChannelsForDiff(groups, custom)
        }
        return groups.flatMap { it.channels }
    }

    /** Decode the locally cached group list for [playlistId], or null when uncached/corrupt. */
    private suspend fun readCachedGroups(port: PlaylistDiffSyncPort, playlistId: String): List<ChannelGroup>? {
        val payload = port.getChannelCachePayload(playlistId) ?: return null
        return runCatching {
            ChannelCacheCodec.decode(payload).groups
        }.getOrNull()
    }

    private fun mergeM3uCustomChannelsForDiff(
        groups: List<ChannelGroup>,
        customChannels: List<UserPrefsSync.CustomM3uChannelDto>,
    ): List<ChannelGroup> {
        // Group order is the order of first insertion. Custom channels go at the end of their
        // group, and a group that did not exist yet is added at the end.
        val byGroup = groups.associate { it.name to it.channels.toMutableList() }.toMutableMap()
        for (custom in customChannels) {
            val ch = Channel(custom.channelId, custom.name, custom.group, custom.streamUrl, custom.logoUrl)
            byGroup.getOrPut(custom.group) { mutableListOf() }.add(ch)
        }
        return byGroup.map { (name, channels) -> ChannelGroup(name, channels) }
    }

    private suspend fun addDiffChannelsAsCustomM3u(
        port: PlaylistDiffSyncPort,
        playlistId: String,
        channels: List<Channel>,
    ): Int {
        // New channels are checked only against existing custom entries, ignoring case. "News" is
        // skipped if "news" already exists.
        val existingNames = port.getCustomM3uChannels(playlistId).map { it.name.lowercase() }.toSet()
        var added = 0
        for (ch in channels) {
            val key = ch.name.lowercase()
            if (key in existingNames) continue
            // A blank group is stored as "Custom" and a blank logo as null. Each entry gets a
            // fresh channel id.
            port.upsertCustomM3uChannel(
                UserPrefsSync.CustomM3uChannelDto(
                    playlistId = playlistId,
                    channelId = PlaylistDiffSyncDefaults.newCustomM3uChannelId(),
                    name = ch.name,
                    group = ch.group.ifBlank { "Custom" },
                    streamUrl = ch.streamUrl,
                    logoUrl = ch.logoUrl.takeUnless { it.isNullOrBlank() },
                ),
            )
            added++
        }
        return added
    }

    private suspend fun mergeDiffChannelsIntoCache(
        port: PlaylistDiffSyncPort,
        loader: PlaylistDiffChannelLoader,
        playlistId: String,
        channels: List<Channel>,
        playlist: Playlist,
    ): Int {
        // The payload is decoded twice so the group list and EPG URL are read apart. A payload
        // that fails to decode gives null for both, so the loader supplies the groups and no EPG
        // URL is carried over.
        val cachedPayload = port.getChannelCachePayload(playlistId)
        val cachedGroups = cachedPayload?.let {
            runCatching { ChannelCacheCodec.decode(it).groups }.getOrNull()
        }
        val cachedEpgUrl = cachedPayload?.let {
            runCatching { ChannelCacheCodec.decode(it).epgUrl }.getOrNull()
        }
        val existingGroups = cachedGroups ?: loader.loadChannelGroups(playlist)
        val existingNames = existingGroups.flatMap { it.channels }
            .map { it.name.lowercase() }
            .toSet()
        // With existing names {"bbc one"}, incoming "BBC One" and "Sky" leave only "Sky".
        val newChannels = channels.filter { it.name.lowercase() !in existingNames }
        if (newChannels.isEmpty()) return 0

        val byGroup = existingGroups.associate { it.name to it.channels.toMutableList() }.toMutableMap()
        for (ch in newChannels) {
            // New channels are filed under the normalized group name, with "Custom" used for a
            // blank group. Existing group names are used as they are.
            val groupName = CategoryNameNormalizer.normalize(ch.group.ifBlank { "Custom" })
            byGroup.getOrPut(groupName) { mutableListOf() }.add(ch)
        }
        val mergedGroups = byGroup.map { (name, chs) -> ChannelGroup(name, chs) }
            .sortedBy { it.name }
        port.saveChannelCache(
            playlistId,
            ChannelCacheCodec.encode(mergedGroups, cachedEpgUrl),
            System.currentTimeMillis(),
        )
        // The count is of channels written, which can include repeated names within the incoming
        // list.
        return newChannels.size
    }

}
