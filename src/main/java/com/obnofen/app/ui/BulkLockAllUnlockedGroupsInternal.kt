/*
 * Locks each listed group in the playlist, then queues one debounced prefs push.
 */
package com.obnofen.app.ui

internal suspend fun ObnofenViewModel.bulkLockAllUnlockedGroupsInternal(
    toLock: List<String>,
    playlistId: String,
) {
    toLock.forEach { store.lockGroup(playlistId, it) }
    pushPrefsDebounced()
}
