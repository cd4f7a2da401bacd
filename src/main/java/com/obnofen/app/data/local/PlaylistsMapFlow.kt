/*
 * Flow of playlist models built on an upstream of rows. Collecting it collects the upstream
 * through a PlaylistsMapCollector, so each emission is mapped and decrypted in the collecting
 * coroutine.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.model.Playlist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PlaylistsMapFlow(
    private val upstream: Flow<List<PlaylistEntity>>,
    private val store: LocalStore,
) : Flow<List<Playlist>> {
    override suspend fun collect(collector: FlowCollector<List<Playlist>>) {
        upstream.collect(PlaylistsMapCollector(collector, store))
    }
}
