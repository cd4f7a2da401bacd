/*
 * Turns saved preset references into channels by id lookup in the selected playlist or in one
 * loaded on demand, and trims or pads channel or id lists to a pane count.
 */
package com.obnofen.shared.ui

import com.obnofen.shared.model.Channel

internal fun resolveMultiviewPresetChannel(
    ref: MultiviewPresetChannelRef,
    selectedPlaylistId: String?,
    channels: List<Channel>,
): Channel? {
    // References into any other playlist resolve to null.
    if (selectedPlaylistId != ref.playlistId) return null
    return channels.firstOrNull { it.id == ref.channelId }
}

internal suspend fun resolveMultiviewPresetPanes(
    refs: List<MultiviewPresetChannelRef>,
    selectedPlaylistId: String?,
    selectedPlaylistChannels: List<Channel>,
    loadPlaylistChannels: suspend (String) -> List<Channel>,
): List<ResolvedMultiviewPresetPane> {
    val out = mutableListOf<ResolvedMultiviewPresetPane>()
    for (ref in refs) {
        val channels = if (ref.playlistId == selectedPlaylistId) {
            selectedPlaylistChannels
        } else {
            // Loaded again for every reference into an unselected playlist.
            loadPlaylistChannels(ref.playlistId)
        }
        // Missing channels are skipped, so the result may be shorter than refs.
        val channel = channels.firstOrNull { it.id == ref.channelId } ?: continue
        out.add(ResolvedMultiviewPresetPane(channel = channel, playlistId = ref.playlistId))
    }
    return out
}

internal fun adjustMultiviewChannelsForLayout(
    current: List<Channel>,
    targetPaneCount: Int,
    pickAdditional: (Int) -> List<Channel>,
): List<Channel> {
    return when {
        current.size >= targetPaneCount -> current.take(targetPaneCount)
        else -> {
            val used = current.map { it.id }.toSet()
            // Picks already in current are dropped, so fewer may be added: current 2, target 4,
            // picks [b, c] with b used gives 3.
            val extra = pickAdditional(targetPaneCount - current.size)
                .filter { it.id !in used }
                .take(targetPaneCount - current.size)
            current + extra
        }
    }
}

internal fun adjustMultiviewIdsForLayout(
    current: List<String>,
    targetPaneCount: Int,
    pickAdditional: (Int) -> List<String>,
): List<String> {
    return when {
        // Picked ids are not checked against current ones here.
        current.size >= targetPaneCount -> current.take(targetPaneCount)
        else -> current + pickAdditional(targetPaneCount - current.size).take(targetPaneCount - current.size)
    }
}
