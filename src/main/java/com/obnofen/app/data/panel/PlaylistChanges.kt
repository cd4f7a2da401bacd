/*
 * Built by PlaylistDiff.compute: new or changed playlists to upsert, plus removed ids in sorted
 * order.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.model.Playlist

data class PlaylistChanges(
    val upsert: List<Playlist>,
    val removeIds: List<String>,
)
