/*
 * Serializable record of one sync between two playlists, with a count for each side.
 */
package com.obnofen.shared.playlist

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistDiffSyncLogEntry(
    val id: String,
    val playlistAId: String,
    val playlistBId: String,
    val syncedAtMs: Long,
    val addedToA: Int,
    val addedToB: Int,
)
