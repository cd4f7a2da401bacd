/*
 * Connects the shared playlist-diff sync port to the local store. Playlists come from a provider
 * lambda. Custom M3U channels are copied field by field between the shared DTO and the store
 * entity. The channel-cache JSON passes through unchanged.
 */
package com.obnofen.app.data.playlist

import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.shared.model.Playlist as SharedPlaylist
import com.obnofen.shared.panel.UserPrefsSync.CustomM3uChannelDto
import com.obnofen.shared.playlist.PlaylistDiffSyncPort

class AndroidPlaylistDiffSyncPort(
    private val store: LocalStore,
    private val playlistsProvider: () -> List<Playlist>,
) : PlaylistDiffSyncPort {

    /**
     * The provider is invoked on every call, so the result follows the current playlist list.
     */
    override fun getPlaylists(): List<SharedPlaylist> =
        playlistsProvider().map { it.toSharedModel() }

    override suspend fun getCustomM3uChannels(playlistId: String): List<CustomM3uChannelDto> =
        store.getCustomM3uChannelsForPlaylist(playlistId).map {
            // These fields mirror the entity built in upsertCustomM3uChannel, so any field added
            // to one mapping needs adding to the other.
            CustomM3uChannelDto(
                playlistId = it.playlistId,
                channelId = it.channelId,
                name = it.name,
                group = it.group,
                streamUrl = it.streamUrl,
                logoUrl = it.logoUrl,
            )
        }

    override suspend fun upsertCustomM3uChannel(channel: CustomM3uChannelDto) {
        store.upsertCustomM3uChannel(
            CustomM3uChannelEntity(
                playlistId = channel.playlistId,
                channelId = channel.channelId,
                name = channel.name,
                group = channel.group,
                streamUrl = channel.streamUrl,
                logoUrl = channel.logoUrl,
            ),
        )
    }

    /**
     * Gives null when the store has no cache row for the playlist. Only the payload is returned,
     * and the cached timestamp is not.
     */
    override suspend fun getChannelCachePayload(playlistId: String): String? =
        store.getChannelCache(playlistId)?.jsonPayload

    override suspend fun saveChannelCache(playlistId: String, jsonPayload: String, cachedAtMs: Long) {
        // cachedAtMs is stored exactly as the caller supplies it.
        store.saveChannelCache(playlistId, jsonPayload, cachedAtMs)
    }
}
