package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.ui.mergedChannelNameKey

/** Result of comparing channel lists between two playlists. */
data class PlaylistChannelDiff(
    val added: List<Channel>,     // in B but not in A
    val removed: List<Channel>,   // in A but not in B
    val unchanged: Int,           // present in both (by merged name key)
) {
    companion object {
        val Empty = PlaylistChannelDiff(emptyList(), emptyList(), 0)

        /**
         * Channels are matched by their merged channel name key.
         */
        fun compare(channelsA: List<Channel>, channelsB: List<Channel>): PlaylistChannelDiff {
            // Sets give fast key lookups in the filters below.
            val namesA = channelsA.map { mergedChannelNameKey(it) }.toSet()
            val namesB = channelsB.map { mergedChannelNameKey(it) }.toSet()
            val added = channelsB.filter { mergedChannelNameKey(it) !in namesA }
            val removed = channelsA.filter { mergedChannelNameKey(it) !in namesB }
            // Counts distinct keys, while added and removed keep every channel, so duplicate keys
            // can make the three figures not sum to either list size.
            val unchanged = (namesA intersect namesB).size
            return PlaylistChannelDiff(added, removed, unchanged)
        }
    }
}
