package com.obnofen.app.automotive

import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.playlist.ChannelRules

object AndroidAutomotiveMediaIntegration {
    /**
     * Feeds [AutomotiveBrowseCatalog] from storage: the groups of the playlist last watched (else the first
     * stored playlist) as its channel cache holds them, and the active profile's favourites in that playlist.
     * A playlist without a readable cache leaves the catalog as it is.
     */
    suspend fun refreshCatalog(store: LocalStore) {
        val playlistId = store.getAllRecentChannels().maxByOrNull { it.watchedAtMs }?.playlistId
            ?: store.getPlaylists().firstOrNull()?.id
            ?: return
        val rawGroups = store.getChannelCache(playlistId)
            ?.let { cache -> runCatching { ChannelCache.decodeChannelLoad(cache.jsonPayload).groups }.getOrNull() }
            ?: return
        // The groups as the channel list shows them: the user's rules applied.
        val groups = store.getPlaylists().firstOrNull { it.id == playlistId }
            ?.let { ChannelRules.load(store, playlistId).apply(rawGroups, it) } ?: rawGroups
        val channelsById = groups.flatMap { it.channels }.associateBy { it.id }
        val favorites = store.getFavorites()
            .filter { it.playlistId == playlistId }
            .mapNotNull { channelsById[it.channelId] }
        AutomotiveBrowseCatalog.update(groups, favorites)
    }
}
