package com.obnofen.app.data.panel

import com.obnofen.app.data.model.Playlist

object PlaylistDiff {
    /**
     * If old repeats an id, only its last playlist is compared; upsert keeps new's order.
     */
    fun compute(old: List<Playlist>, new: List<Playlist>): PlaylistChanges {
        val oldById = old.associateBy { it.id }
        val newById = new.associateBy { it.id }
        // Ids present before but gone now, in sorted order
        val removeIds = (oldById.keys - newById.keys).sorted()
        // Playlists that are new or differ from their previous version
        val upsert = new.filter { oldById[it.id]?.equals(it) != true }
        return PlaylistChanges(upsert, removeIds)
    }

    /**
     * An empty old list makes any non-empty new list count as changed.
     */
    fun hasChanges(old: List<Playlist>, new: List<Playlist>): Boolean {
        val changes = compute(old, new)
        return changes.upsert.isNotEmpty() || changes.removeIds.isNotEmpty()
    }
}
