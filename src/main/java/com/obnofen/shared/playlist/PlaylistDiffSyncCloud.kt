/*
 * Merges a local and a remote snapshot of playlist diff-sync state into one Dto. Pairs are keyed
 * by both playlist ids and channel caches by playlist id; both maps are filled from local first,
 * then remote. Log entries are joined by id, sorted newest first and capped.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.backup.BackupChannelCacheDto
import kotlinx.serialization.Serializable

object PlaylistDiffSyncCloud {

    @Serializable
    data class Dto(
        val pairs: List<PlaylistDiffSyncPair> = emptyList(),
        val log: List<PlaylistDiffSyncLogEntry> = emptyList(),
        val channelCaches: List<BackupChannelCacheDto> = emptyList(),
        val reportedAtMs: Long = 0L,
    )

    fun merge(local: Dto, remote: Dto): Dto {
        // For pairs and caches the newer entry wins; on a tie the remote one is kept.
        val pairs = LinkedHashMap<String, PlaylistDiffSyncPair>()
        /**
         * A LinkedHashMap keeps a key at its first insert position even when its value is
         * replaced, so local keys come first and remote-only keys follow.
         */
        for (p in local.pairs) pairs[pairKey(p)] = p
        for (p in remote.pairs) {
            val key = pairKey(p)
            val prev = pairs[key]
            pairs[key] = if (prev == null || p.lastSyncMs >= prev.lastSyncMs) p else prev
        }

        val caches = LinkedHashMap<String, BackupChannelCacheDto>()
        for (c in local.channelCaches) caches[c.playlistId] = c
        for (c in remote.channelCaches) {
            val prev = caches[c.playlistId]
            caches[c.playlistId] = if (prev == null || c.cachedAtMs >= prev.cachedAtMs) c else prev
        }

        val logById = LinkedHashMap<String, PlaylistDiffSyncLogEntry>()
        for (e in local.log) logById[e.id] = e
        /**
         * Log entries are not compared by time: a remote entry with the same id always replaces
         * the local one.
         */
        for (e in remote.log) logById[e.id] = e
        /**
         * For example, 40 local and 30 remote distinct ids give 70 entries, and only the 50 newest
         * are kept.
         */
        val log = logById.values.sortedByDescending { it.syncedAtMs }
            .take(PlaylistDiffSyncDefaults.MAX_LOG_ENTRIES)

        return Dto(
            pairs = pairs.values.toList(),
            log = log,
            channelCaches = caches.values.toList(),
            reportedAtMs = maxOf(local.reportedAtMs, remote.reportedAtMs),
        )
    }

    /**
     * The ids are joined in order, so pairs (A,B) and (B,A) are kept as separate entries.
     */
    private fun pairKey(pair: PlaylistDiffSyncPair): String =
        "${pair.playlistAId}|${pair.playlistBId}"
}
