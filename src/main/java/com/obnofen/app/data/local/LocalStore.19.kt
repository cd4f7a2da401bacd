package com.obnofen.app.data.local

import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import com.obnofen.shared.protocol.XtreamUserInfo
import com.obnofen.shared.tmdb.TmdbCachePayload
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

private const val TMDB_CACHE_KEY = "tmdb_cache_json"
private const val PLAYLIST_DIFF_SYNC_PAIRS_KEY = "playlist_diff_sync_pairs_json"

class LocalStore(
    private val json: Json
) {

    suspend fun loadTmdbCache(): TmdbCachePayload {
        return TmdbCachePayload.decode(getSetting(TMDB_CACHE_KEY))
    }

    suspend fun saveTmdbCache(payload: TmdbCachePayload) {
        setSetting(TMDB_CACHE_KEY, TmdbCachePayload.encode(payload))
    }

    // --- Xtream user info ---
    suspend fun getXtreamUserInfo(playlistId: String): XtreamUserInfo? =
        XtreamUserInfo.decode(getSetting(xtreamUserInfoKey(playlistId)))

    suspend fun saveXtreamUserInfo(playlistId: String, info: XtreamUserInfo) {
        setSetting(xtreamUserInfoKey(playlistId), XtreamUserInfo.encode(info))
    }

    // --- Series refresh time and snapshot ---
    suspend fun getSeriesLastRefresh(playlistId: String): Long? =
        getSetting(seriesLastRefreshKey(playlistId))?.toLongOrNull()

    suspend fun setSeriesLastRefresh(playlistId: String, timestampMs: Long) {
        setSetting(seriesLastRefreshKey(playlistId), timestampMs.toString())
    }

    suspend fun getSeriesSnapshot(playlistId: String): Map<String, SeriesSnapshotEntry>? {
        val raw = getSetting(seriesSnapshotHashKey(playlistId)) ?: return null
        // Undecodable snapshot JSON returns null, the same as having no snapshot.
        return runCatching {
            json.decodeFromString(
                MapSerializer(String.serializer(), SeriesSnapshotEntry.serializer()),
                raw
            )
        }.getOrNull()
    }

    suspend fun setSeriesSnapshot(playlistId: String, snapshot: Map<String, SeriesSnapshotEntry>) {
        setSetting(
            seriesSnapshotHashKey(playlistId),
            json.encodeToString(
                MapSerializer(String.serializer(), SeriesSnapshotEntry.serializer()),
                snapshot
            )
        )
    }

    suspend fun getPlaylistDiffSyncPairs(): List<PlaylistDiffSyncPair> {
        val raw = getSetting(PLAYLIST_DIFF_SYNC_PAIRS_KEY) ?: return emptyList()
        // Missing or undecodable JSON reads as an empty list, so the next upsert or remove writes
        // over whatever was stored.
        val pairs = runCatching {
            json.decodeFromString(
                ListSerializer(PlaylistDiffSyncPair.serializer()),
                raw
            )
        }.getOrDefault(emptyList())
        // Entries with a blank id or a non-positive interval are left out here, so callers never
        // see them even if they were saved.
        return pairs.filter { pair ->
            pair.playlistAId.isNotBlank() &&
                pair.playlistBId.isNotBlank() &&
                pair.intervalDays > 0
        }
    }

    suspend fun setPlaylistDiffSyncPairs(pairs: List<PlaylistDiffSyncPair>) {
        setSetting(
            PLAYLIST_DIFF_SYNC_PAIRS_KEY,
            json.encodeToString(ListSerializer(PlaylistDiffSyncPair.serializer()), pairs)
        )
    }

    suspend fun getPlaylistDiffSyncPair(
        playlistAId: String,
        playlistBId: String
    ): PlaylistDiffSyncPair? {
        // Only entries that passed the read filter can match; the first match is returned.
        return getPlaylistDiffSyncPairs().firstOrNull {
            it.playlistAId == playlistAId && it.playlistBId == playlistBId
        }
    }

    /**
     * Pairs are keyed by ordered ids, so (A, B) and (B, A) are separate entries. A replaced pair
     * moves to the end of the list, and entries dropped by the read filter are not written back.
     */
    suspend fun upsertPlaylistDiffSyncPair(pair: PlaylistDiffSyncPair) {
        val updated = getPlaylistDiffSyncPairs()
            .filterNot { it.playlistAId == pair.playlistAId && it.playlistBId == pair.playlistBId }
            .toMutableList()
            .apply { add(pair) }
        setPlaylistDiffSyncPairs(updated)
    }

    suspend fun removePlaylistDiffSyncPair(playlistAId: String, playlistBId: String) {
        val updated = getPlaylistDiffSyncPairs()
            .filterNot { it.playlistAId == playlistAId && it.playlistBId == playlistBId }
        setPlaylistDiffSyncPairs(updated)
    }

}
