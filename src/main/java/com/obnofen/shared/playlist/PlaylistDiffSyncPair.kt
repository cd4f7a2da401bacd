/*
 * Serializable pairing of two playlists with an interval in days; lastSyncMs defaults to 0 when
 * absent.
 */
package com.obnofen.shared.playlist

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistDiffSyncPair(
    val playlistAId: String,
    val playlistBId: String,
    val intervalDays: Int,
    val lastSyncMs: Long = 0L,
)
