/*
 * FlowCollector that converts each emitted list of playlist rows into models, decrypting through
 * the store's credentialVault, and passes the result downstream.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.model.Playlist

import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistsMapCollector(
    private val collector: FlowCollector<List<Playlist>>,
    private val store: LocalStore,
) : FlowCollector<List<PlaylistEntity>> {
    override suspend fun emit(value: List<PlaylistEntity>) {
        collector.emit(value.map { it.toModel(store.credentialVault::decrypt) })
    }
}
