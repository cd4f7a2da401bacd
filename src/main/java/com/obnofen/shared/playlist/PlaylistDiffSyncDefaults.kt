/*
 * Holds the storage keys and limits for playlist diff sync. It also has helpers that tell whether
 * a pair is due, whether a pair still names two distinct known playlists, and that build custom
 * channel ids.
 */
package com.obnofen.shared.playlist

object PlaylistDiffSyncDefaults {
    const val KEY_SYNC_PAIRS_JSON = "playlist_diff_sync_pairs_json"
    const val KEY_SYNC_LOG_JSON = "playlist_diff_sync_log_json"
    const val MAX_LOG_ENTRIES = 50
    val INTERVAL_DAYS = listOf(1, 3, 7, 14)

    fun isPairDue(pair: PlaylistDiffSyncPair, nowMs: Long): Boolean {
        // A lastSyncMs of 0 is treated as never synced, so the pair is due at once.
        if (pair.lastSyncMs == 0L) return true
        // Long factors avoid Int overflow; for example, 3 days gives 259,200,000 ms.
        val intervalMs = pair.intervalDays * 24L * 60L * 60L * 1000L
        return nowMs - pair.lastSyncMs >= intervalMs
    }

    fun pairStillValid(
        playlistIds: List<String>,
        pair: com.obnofen.shared.playlist.PlaylistDiffSyncPair,
    ): Boolean =
        pair.playlistAId in playlistIds &&
            pair.playlistBId in playlistIds &&
            pair.playlistAId != pair.playlistBId

    /**
     * The random UUID keeps ids made in the same millisecond distinct.
     */
    fun newCustomM3uChannelId(): String =
        "custom-${System.currentTimeMillis()}-${java.util.UUID.randomUUID()}"
}
