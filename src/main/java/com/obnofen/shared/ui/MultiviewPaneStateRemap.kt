/*
 * Keeps per-pane Multiview state aligned when panes are promoted, swapped or removed. A
 * permutation array maps each new position to the old index whose state it takes. Build it with
 * the promote or swap helper, then pass the same array to every remap and reorder call so that
 * channels, keyed maps and playback snapshots move together. Removal works differently: keys above
 * the removed index shift down by one.
 */
package com.obnofen.shared.ui

import com.obnofen.shared.failover.PlayCandidate
import com.obnofen.shared.model.Channel

/**
 * Reorders pane states after promote/swap.
 * [perm]`[i]` = índice antigo que passa a ficar na posição nova `i`.
 */
fun multiviewPromotePermutation(paneCount: Int, promotedIndex: Int): IntArray {
    // Both checks throw IllegalArgumentException, so paneCount 0 or an index outside the panes
    // never reaches the loop.
    require(paneCount > 0)
    require(promotedIndex in 0 until paneCount)
    val perm = IntArray(paneCount)
    // Example: paneCount 4 with promotedIndex 2 gives [2, 0, 1, 3]. The promoted pane moves to
    // slot 0 and the others keep their relative order.
    perm[0] = promotedIndex
    var out = 1
    for (i in 0 until paneCount) {
        if (i == promotedIndex) continue
        perm[out++] = i
    }
    return perm
}

fun multiviewSwapPermutation(paneCount: Int): IntArray {
    val perm = IntArray(paneCount)
    // With fewer than two panes there is nothing to exchange, so the identity permutation is
    // returned. For paneCount 0 this is an empty array.
    if (paneCount < 2) {
        for (i in 0 until paneCount) perm[i] = i
        return perm
    }
    // Only slots 0 and 1 trade places, so paneCount 4 gives [1, 0, 2, 3].
    for (i in 0 until paneCount) {
        perm[i] = when (i) {
            0 -> 1
            1 -> 0
            else -> i
        }
    }
    return perm
}

fun remapPaneKeyedMap(
    perm: IntArray,
    map: Map<Int, String>
): Map<Int, String> = buildMap {
    // An old index with no entry leaves its new slot absent. Example: perm [2, 0, 1] with {2 to
    // "a"} gives {0 to "a"}.
    perm.forEachIndexed { newIndex, oldIndex ->
        map[oldIndex]?.let { put(newIndex, it) }
    }
}

/**
 * The result has perm.size items and throws if perm points past the end of items.
 */
fun <T> reorderByPermutation(items: List<T>, perm: IntArray): List<T> =
    perm.map { oldIndex -> items[oldIndex] }

fun activePlayCandidate(snapshot: MultiviewPanePlaybackSnapshot?): PlayCandidate? {
    if (snapshot == null || snapshot.candidates.isEmpty()) return null
    // Out-of-range indexes are clamped. With three candidates, index 5 selects the last one and -1
    // selects the first.
    val index = snapshot.candidateIndex.coerceIn(0, snapshot.candidates.lastIndex)
    return snapshot.candidates[index]
}

fun applyPlayCandidateUrl(channel: Channel, candidate: PlayCandidate): Channel {
    // A URL that is blank after trimming keeps the channel's existing stream.
    val url = candidate.url.trim()
    return if (url.isNotBlank()) channel.copy(streamUrl = url) else channel
}

/**
 * Reorders the primary slot-0 snapshot and the pane snapshot keys after promote/swap.
 */
fun remapMultiviewPlaybackSnapshots(
    perm: IntArray,
    primarySnapshot: MultiviewPanePlaybackSnapshot?,
    paneSnapshots: Map<Int, MultiviewPanePlaybackSnapshot>
): Pair<MultiviewPanePlaybackSnapshot?, Map<Int, MultiviewPanePlaybackSnapshot>> {
    val byOldIndex = buildMap {
        // The primary snapshot fills old slot 0 only when it has candidates. A pane snapshot keyed
        // 0 is put later and overrides it.
        primarySnapshot?.takeIf { it.candidates.isNotEmpty() }?.let { put(0, it) }
        paneSnapshots.forEach { (index, snapshot) -> put(index, snapshot) }
    }
    // Slot 0 receives whatever the old index perm[0] held. Pane entries are then rebuilt only for
    // new indexes 1 and above.
    val newPrimary = byOldIndex[perm[0]]
    val newPaneStates = buildMap<Int, MultiviewPanePlaybackSnapshot> {
        for (newIndex in 1 until perm.size) {
            byOldIndex[perm[newIndex]]?.let { put(newIndex, it) }
        }
    }
    return newPrimary to newPaneStates
}

fun shiftPaneKeyedMapAfterRemoval(
    removedIndex: Int,
    map: Map<Int, String>
): Map<Int, String> = buildMap {
    // The entry at removedIndex is dropped. Example: removing 1 from keys {0, 1, 2, 3} gives {0,
    // 1, 2}, where keys 1 and 2 hold the old values of 2 and 3.
    for ((index, value) in map) {
        when {
            index < removedIndex -> put(index, value)
            index > removedIndex -> put(index - 1, value)
        }
    }
}

fun <T> shiftPaneKeyedMapValuesAfterRemoval(
    removedIndex: Int,
    map: Map<Int, T>
): Map<Int, T> = buildMap {
    // Follows the same shifting rule as the String version, for values of any type.
    for ((index, value) in map) {
        when {
            index < removedIndex -> put(index, value)
            index > removedIndex -> put(index - 1, value)
        }
    }
}

/**
 * Removes one dynamic pane (index >= 1). Returns null for the primary pane (index 0)
 * or an index outside [channels].
 */
fun clearMultiviewPaneAtIndex(
    channels: List<Channel>,
    playlistIds: List<String>,
    paneIndex: Int
): Pair<List<Channel>, List<String>>? {
    // The primary pane at index 0 can never be removed.
    if (paneIndex <= 0 || paneIndex >= channels.size) return null
    val nextChannels = channels.toMutableList().apply { removeAt(paneIndex) }
    val nextPlaylistIds = playlistIds.toMutableList().apply {
        // playlistIds may be shorter than channels, so an element is removed only where one
        // exists. The take call then trims the list to at most the new channel count.
        if (paneIndex < size) removeAt(paneIndex)
    }.take(nextChannels.size)
    return nextChannels to nextPlaylistIds
}

fun shouldRestoreMultiviewPickerContext(
    returnPlaylistId: String?,
    selectedPlaylistId: String?,
    returnMergedBrowse: Boolean = false
): Boolean {
    // Merged browse always restores the context. Otherwise it restores only for a non-null return
    // playlist that differs from the current selection.
    if (returnMergedBrowse) return true
    return returnPlaylistId != null && returnPlaylistId != selectedPlaylistId
}

/**
 * Uses the first non-null value among the pane playlist, the selected playlist and the primary
 * pane playlist. If all are null, it takes the first id in the set's iteration order.
 */
fun defaultMultiviewPickPlaylistId(
    panePlaylistId: String?,
    selectedPlaylistId: String?,
    primaryPanePlaylistId: String?,
    mergedPlaylistIds: Set<String>
): String? =
    panePlaylistId
        ?: selectedPlaylistId
        ?: primaryPanePlaylistId
        ?: mergedPlaylistIds.firstOrNull()

/**
 * Multiview pane caption: prefix the playlist name only when the pane comes from a playlist
 * other than the reference playlist.
 */
fun formatMultiviewPaneLabel(
    channelLabel: String,
    panePlaylistName: String?,
    referencePlaylistId: String?,
    panePlaylistId: String?,
    mergedBrowseActive: Boolean = false
): String {
    // A prefix needs a non-blank name, a non-blank pane id and a reference id that differs from
    // the pane id. Example: pane "b" with reference "a" yields "Name · label".
    val showSourcePrefix = when {
        panePlaylistName.isNullOrBlank() || panePlaylistId.isNullOrBlank() -> false
        mergedBrowseActive ->
            referencePlaylistId != null && panePlaylistId != referencePlaylistId
        referencePlaylistId != null ->
            panePlaylistId != referencePlaylistId
        else -> false
    }
    return if (showSourcePrefix) {
        "$panePlaylistName · $channelLabel"
    } else {
        channelLabel
    }
}
