/*
 * Reads and writes the playlists, channel caches and custom M3U channels that diff syncing works
 * on.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Playlist
import com.obnofen.shared.panel.UserPrefsSync

interface PlaylistDiffSyncPort {
    /**
     * This is the only call that does not suspend, so implementations must answer synchronously.
     */
    fun getPlaylists(): List<Playlist>
    suspend fun getChannelCachePayload(playlistId: String): String?
    suspend fun getCustomM3uChannels(playlistId: String): List<UserPrefsSync.CustomM3uChannelDto>
    suspend fun upsertCustomM3uChannel(channel: UserPrefsSync.CustomM3uChannelDto)
    suspend fun saveChannelCache(playlistId: String, jsonPayload: String, cachedAtMs: Long)
}
