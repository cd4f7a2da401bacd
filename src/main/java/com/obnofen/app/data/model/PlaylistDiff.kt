/*
 * Finds channels added or removed between two channel lists by handing the comparison to the
 * shared playlist module and mapping each result back to app channels.
 */
package com.obnofen.app.data.model

import com.obnofen.shared.playlist.PlaylistChannelDiff

data class PlaylistDiff(
    val added: List<Channel>,
    val removed: List<Channel>,
    val unchanged: Int,
) {
    companion object {
        // Compares via the shared channel model and maps the result back to app channels.
        fun compare(channelsA: List<Channel>, channelsB: List<Channel>): PlaylistDiff {
            val aShared = channelsA.map { it.toSharedChannel() }
            val bShared = channelsB.map { it.toSharedChannel() }
            val d = PlaylistChannelDiff.compare(aShared, bShared)
            return PlaylistDiff(
                added = d.added.map { it.toAppChannel() },
                removed = d.removed.map { it.toAppChannel() },
                unchanged = d.unchanged,
            )
        }

        /**
         * Single shared instance; because this is a data class, any diff with no added or removed
         * channels and zero unchanged compares equal to it.
         */
        val Empty = PlaylistDiff(emptyList(), emptyList(), 0)
    }
}
