package com.obnofen.app.data.local

import android.content.Context
import com.obnofen.shared.backup.BackupChannelCacheDto
import com.obnofen.shared.backup.BackupProfileMetaDto
import com.obnofen.shared.playlist.PlaylistDiffSyncCloud
import com.obnofen.shared.playlist.PlaylistDiffSyncDefaults
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.profile.ProfileSyncCloud
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LocalStore(
    context: Context,
) {
    /**
     * Unknown keys are ignored so stored or remote JSON with extra fields still decodes. Null
     * fields are left out when encoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    // Unreadable stored data yields an empty log; entries missing an id or playlist id are dropped.
    suspend fun getPlaylistDiffSyncLog(): List<PlaylistDiffSyncLogEntry> {
        val raw = getSetting("playlist_diff_sync_log_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString<List<PlaylistDiffSyncLogEntry>>(raw)
        }.getOrDefault(emptyList()).filter { it.id.isNotBlank() && it.playlistAId.isNotBlank() && it.playlistBId.isNotBlank() }
    }

    // Newest entry first, keeping at most 50 entries.
    suspend fun appendPlaylistDiffSyncLogEntry(entry: PlaylistDiffSyncLogEntry) {
        // Prepending and then taking 50 drops the oldest entries. With 50 stored entries plus one
        // new one, the last stored entry falls off.
        val next = (listOf(entry) + getPlaylistDiffSyncLog()).take(50)
        setSetting("playlist_diff_sync_log_json", json.encodeToString(next))
    }

    suspend fun clearPlaylistDiffSyncLog() {
        setSetting("playlist_diff_sync_log_json", json.encodeToString(emptyList<PlaylistDiffSyncLogEntry>()))
    }

    suspend fun toPlaylistDiffSyncDto(playlistIds: List<String>): PlaylistDiffSyncCloud.Dto =
        PlaylistDiffSyncCloud.Dto(
            pairs = getPlaylistDiffSyncPairs().filter {
                PlaylistDiffSyncDefaults.pairStillValid(playlistIds, it)
            },
            log = getPlaylistDiffSyncLog(),
            channelCaches = getAllChannelCaches().map { c ->
                BackupChannelCacheDto(
                    playlistId = c.playlistId,
                    jsonPayload = c.jsonPayload,
                    cachedAtMs = c.cachedAtMs,
                )
            },
            System.currentTimeMillis(),
        )

    suspend fun mergeAndApplyRemotePlaylistDiffSync(remote: PlaylistDiffSyncCloud.Dto): PlaylistDiffSyncCloud.Dto {
        val playlistIds = getPlaylists().map { it.id }
        // The local side is built from the current playlist ids, so pairs that point at removed
        // playlists are dropped before the merge.
        val local = toPlaylistDiffSyncDto(playlistIds)
        val merged = PlaylistDiffSyncCloud.merge(local, remote)
        setPlaylistDiffSyncPairs(merged.pairs)
        if (merged.log.isNotEmpty()) {
            // An empty merged log leaves the stored log untouched rather than clearing it.
            // Otherwise the log is capped at 50, the same limit `appendPlaylistDiffSyncLogEntry`
            // keeps.
            setSetting("playlist_diff_sync_log_json", json.encodeToString(merged.log.take(50)))
        }
        // Merged caches are saved one by one. Local caches missing from the merge are not removed
        // here.
        merged.channelCaches.forEach { cache ->
            saveChannelCache(cache.playlistId, cache.jsonPayload, cache.cachedAtMs)
        }
        return merged
    }

    suspend fun toProfileSyncDto(): ProfileSyncCloud.Dto {
        val profiles = listProfiles()
        val activeId = getActiveProfileId()
        return ProfileSyncCloud.Dto(
            activeId,
            profiles.map { p ->
                BackupProfileMetaDto(
                    p.id,
                    p.name,
                    p.id == activeId,
                    p.avatarColor,
                    p.createdAtMs,
                    p.pinHash,
                )
            },
            profiles.map { p -> buildProfileSyncData(p) },
            System.currentTimeMillis(),
        )
    }
}
