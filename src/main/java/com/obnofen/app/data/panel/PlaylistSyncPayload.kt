/*
 * Pairs a version string with the full list of playlists that goes with it.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.model.Playlist

data class PlaylistSyncPayload(
    val version: String,
    val playlists: List<Playlist>,
)
