package com.obnofen.app.data.panel

import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.panel.HealthSync

/**
 * Syncs the store with the panel both ways: playlists (merged as [MergePlaylists] describes, the
 * local-only ones pushed as a diff), user prefs (merged by [UserPrefsSync]; pushed only when
 * [pushPrefs]), profiles, channel health and playlist diff-sync pairs (each merged into the store
 * and the merged copy pushed back). A panel failover database whose groups conflict with the local
 * ones is neither merged nor pushed: [sync] returns it with its conflicts, for the user to answer.
 */
class PanelSync(private val store: LocalStore, private val repository: PanelRepository = PanelRepository()) {

    suspend fun sync(pushPrefs: Boolean): Pair<HealthSync.FailoverSyncConflictReport, HealthSync.HealthSyncDto>? {
        syncPlaylists()
        val remotePrefs = repository.fetchPrefs()
        val prefs = if (remotePrefs != null) {
            UserPrefsSync.merge(UserPrefsSync.collectLocal(store), remotePrefs).also { UserPrefsSync.applyLocal(store, it) }
        } else {
            UserPrefsSync.collectLocal(store)
        }
        if (pushPrefs) repository.pushPrefs(prefs)
        repository.pushProfileSync(repository.fetchProfileSync()?.let { store.mergeAndApplyRemoteProfileSync(it) } ?: store.toProfileSyncDto())
        val remoteHealth = repository.fetchChannelHealth()
        val conflict = remoteHealth?.let { HealthSync.detectFailoverConflicts(store.toHealthSyncDto(), it) }?.takeIf { it.hasConflicts }
        if (conflict == null) repository.pushChannelHealth(remoteHealth?.let { store.mergeAndApplyRemoteHealth(it) } ?: store.toHealthSyncDto())
        repository.pushPlaylistDiffSync(
            repository.fetchPlaylistDiffSync()?.let { store.mergeAndApplyRemotePlaylistDiffSync(it) }
                ?: store.toPlaylistDiffSyncDto(store.getPlaylists().map { it.id }),
        )
        return conflict?.let { it to remoteHealth!! }
    }

    private suspend fun syncPlaylists() {
        var local = store.getPlaylists()
        val (version, panel) = when (val fetched = repository.fetchPlaylistsIfChanged(store.getPlaylistSyncVersion())) {
            is PlaylistFetchResult.Updated -> fetched.payload.version to fetched.payload.playlists
            // The panel holds what the last sync saved; only playlists made here since (UUID ids) are new to it.
            is PlaylistFetchResult.Unchanged -> fetched.version to local.filter { it.id.toIntOrNull() != null }
        }
        // Playlists made here get the next free panel ids, so the positional ids the panel client
        // gives non-numeric ids can't overwrite one of the panel's.
        var nextId = (panel + local).mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 0
        local = local.map { if (it.id.toIntOrNull() == null) it.copy(id = (++nextId).toString()) else it }
        var merged = MergePlaylists.merge(local, panel)
        var changes = PlaylistDiff.compute(panel, merged)
        if (changes.upsert.isEmpty() && changes.removeIds.isEmpty()) {
            saveSynced(version, merged)
            return
        }
        val saved = try {
            repository.pushPlaylistsDiff(version, changes.upsert, changes.removeIds.map { it.toInt() })
        } catch (conflict: PanelConflictException) {
            merged = MergePlaylists.merge(merged, conflict.serverPlaylists)
            changes = PlaylistDiff.compute(conflict.serverPlaylists, merged)
            repository.pushPlaylistsDiff(conflict.serverVersion, changes.upsert, changes.removeIds.map { it.toInt() })
        }
        saveSynced(saved.version, saved.playlists)
    }

    private suspend fun saveSynced(version: String, playlists: List<Playlist>) {
        if (playlists != store.getPlaylists()) store.savePlaylists(playlists)
        store.setPlaylistSyncVersion(version)
    }
}
