/*
 * Merges playlists by id. Local ones whose id the panel lacks come first, followed by every panel
 * playlist in panel order, which replaces a local one with the same id.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.model.Playlist

object MergePlaylists {
    /** Lokálne zoznamy najprv, potom panelové. */
    fun merge(local: List<Playlist>, panel: List<Playlist>): List<Playlist> {
        val localById = local.associateBy { it.id }
        val panelIds = panel.map { it.id }.toSet()
        val localOnly = local.filter { it.id !in panelIds }
        val mergedPanel = panel.map { remote ->
            val local = localById[remote.id]
            // Options that are blank or "{}" on the panel side give way to non-empty local
            // options.
            val keepOptions =
                (remote.optionsJson.isBlank() || remote.optionsJson == "{}") &&
                    local?.optionsJson?.isNotBlank() == true &&
                    local?.optionsJson != "{}"
            if (keepOptions) remote.copy(optionsJson = local!!.optionsJson) else remote
        }
        return localOnly + mergedPanel
    }
}
