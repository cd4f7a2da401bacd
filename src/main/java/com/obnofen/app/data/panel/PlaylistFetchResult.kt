/*
 * Result of a playlist fetch: either a full new payload, or only the version when nothing changed.
 */
package com.obnofen.app.data.panel

sealed class PlaylistFetchResult {
    data class Updated(val payload: PlaylistSyncPayload) : PlaylistFetchResult()
    data class Unchanged(val version: String) : PlaylistFetchResult()
}
