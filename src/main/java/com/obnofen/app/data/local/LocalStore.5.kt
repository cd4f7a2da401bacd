package com.obnofen.app.data.local

import com.obnofen.app.data.security.SecureSettings
import kotlinx.coroutines.flow.Flow

class LocalStore(
    private val db: ObnofenDatabase,
    private val dao: ObnofenDao,
    private val secureSettings: SecureSettings
) {

    /**
     * Passes the value to the same setter as setParentalPinHash, unchanged.
     */
    fun restoreParentalPinHash(hash: String) {
        secureSettings.setParentalPinHash(hash)
    }

    /**
     * Inserts the "default" profile only when no profile exists at all, so existing profiles are
     * never overwritten; its avatar color is derived from the same "default" seed as its id.
     */
    private suspend fun ensureDefaultProfile() {
        if (dao.getProfiles().isEmpty()) {
            val now = System.currentTimeMillis()
            dao.upsertProfile(
                LocalProfileEntity(
                    id = "default",
                    name = "Domyślny",
                    isDefault = true,
                    avatarColorArgb = LocalProfileEntity.avatarColorForSeed("default"),
                    createdAtMs = now
                )
            )
        }
    }

    fun observeFavorites(profileId: String): Flow<List<FavoriteEntity>> =
        dao.observeFavorites(profileId)

    // A null profileId falls back to the active profile.
    suspend fun getFavorites(profileId: String? = null): List<FavoriteEntity> =
        dao.getFavorites(profileId ?: getActiveProfileId())

    suspend fun upsertFavorite(
        playlistId: String,
        channelId: String,
        channelName: String,
        profileId: String? = null
    ) {
        // Each call stamps addedAtMs with the current time, so adding the same favorite again
        // carries a new timestamp.
        upsertFavoriteEntity(
            FavoriteEntity(
                profileId = profileId ?: getActiveProfileId(),
                channelId = channelId,
                playlistId = playlistId,
                channelName = channelName,
                addedAtMs = System.currentTimeMillis()
            )
        )
    }

    suspend fun upsertFavoriteEntity(item: FavoriteEntity) {
        dao.upsertFavorite(item)
    }

    suspend fun deleteFavorite(
        playlistId: String,
        channelId: String,
        profileId: String? = null
    ) {
        dao.deleteFavorite(profileId ?: getActiveProfileId(), playlistId, channelId)
    }

    suspend fun getChannelCache(playlistId: String): ChannelCacheEntity? =
        dao.getChannelCache(playlistId)

    suspend fun getAllChannelCaches(): List<ChannelCacheEntity> = dao.getAllChannelCaches()

    /**
     * cachedAtMs comes from the caller, not the clock, so the stored age reflects the caller's
     * fetch time.
     */
    suspend fun saveChannelCache(playlistId: String, jsonPayload: String, cachedAtMs: Long) {
        dao.upsertChannelCache(
            ChannelCacheEntity(
                playlistId = playlistId,
                payload = jsonPayload,
                cachedAtMs = cachedAtMs
            )
        )
    }

    suspend fun getEpgCache(playlistId: String): EpgCacheEntity? = dao.getEpgCache(playlistId)

    suspend fun getAllEpgCache(): List<EpgCacheEntity> = dao.getAllEpgCache()

    suspend fun saveEpgCache(playlistId: String, jsonPayload: String, cachedAtMs: Long) {
        dao.upsertEpgCache(
            EpgCacheEntity(
                playlistId = playlistId,
                payload = jsonPayload,
                cachedAtMs = cachedAtMs
            )
        )
    }

    /**
     * Removes both the channel and EPG cache entries for this playlist. clearEpgCacheForPlaylist
     * keeps the channel cache.
     */
    suspend fun clearCacheForPlaylist(playlistId: String) {
        dao.deleteChannelCache(playlistId)
        dao.deleteEpgCache(playlistId)
    }

    suspend fun clearEpgCacheForPlaylist(playlistId: String) {
        dao.deleteEpgCache(playlistId)
    }

    /**
     * These are two separate calls; if the second one throws, the channel cache is already cleared
     * and the EPG cache is left in place.
     */
    suspend fun clearAllCache() {
        dao.clearChannelCache()
        dao.clearEpgCache()
    }

    fun hasParentalPin(): Boolean = secureSettings.hasParentalPin()

    fun setParentalPinHash(hash: String) = secureSettings.setParentalPinHash(hash)

    fun clearParentalPin() = secureSettings.clearParentalPin()

    fun verifyParentalPin(pin: String): Boolean = secureSettings.verifyParentalPin(pin)

    fun isParentalBlockEnabled(): Boolean = secureSettings.isParentalBlockEnabled()

    fun setParentalBlockEnabled(enabled: Boolean) {
        secureSettings.setParentalBlockEnabled(enabled)
    }

    suspend fun upsertWatchProgress(item: WatchProgressEntity) {
        dao.upsertWatchProgress(item)
    }

    /**
     * Watch progress is keyed by playlist and content id only; no profile is applied here, unlike
     * favorites and bookmarks.
     */
    suspend fun getWatchProgress(playlistId: String, contentId: String): WatchProgressEntity? {
        return dao.getWatchProgress(playlistId, contentId)
    }

    fun observeWatchProgress(playlistId: String): Flow<List<WatchProgressEntity>> {
        return dao.observeWatchProgress(playlistId)
    }

    suspend fun getRecentWatchProgress(limit: Int): List<WatchProgressEntity> {
        return dao.getRecentWatchProgress(limit)
    }

    suspend fun deleteWatchProgress(playlistId: String, contentId: String) {
        dao.deleteWatchProgress(playlistId, contentId)
    }

    fun observePlaybackBookmarks(profileId: String): Flow<List<PlaybackBookmarkEntity>> =
        dao.observePlaybackBookmarks(profileId)

    // A null profileId falls back to the active profile.
    suspend fun getPlaybackBookmarks(profileId: String? = null): List<PlaybackBookmarkEntity> =
        dao.getPlaybackBookmarks(profileId ?: getActiveProfileId())

    suspend fun upsertPlaybackBookmark(item: PlaybackBookmarkEntity) {
        dao.upsertPlaybackBookmark(item)
    }

    /**
     * Deletes by bookmark id alone, with no profile check.
     */
    suspend fun deletePlaybackBookmark(id: String) {
        dao.deletePlaybackBookmark(id)
    }

}
