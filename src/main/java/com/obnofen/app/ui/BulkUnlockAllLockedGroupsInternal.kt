/*
 * Unlocks each given group in the playlist, then queues one debounced prefs push.
 */
package com.obnofen.app.ui

internal suspend fun ObnofenViewModel.bulkUnlockAllLockedGroupsInternal(
    locked: Set<String>,
    playlistId: String,
) {
    locked.forEach { store.unlockGroup(playlistId, it) }
    pushPrefsDebounced()
}
