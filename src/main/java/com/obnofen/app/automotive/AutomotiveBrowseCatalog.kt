/*
 * update swaps in a whole new Snapshot with one write and then calls the registered listener.
 * Readers use current() and findChannel, so each call sees one complete snapshot.
 */
package com.obnofen.app.automotive

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup

/**
 * Holds an in-process snapshot of the browsable groups and favourites.
 */
object AutomotiveBrowseCatalog {

    data class Snapshot(
        val groups: List<ChannelGroup> = emptyList(),
        val favoriteChannels: List<Channel> = emptyList(),
    ) {
        /**
         * This is built on the first lookup and kept for this snapshot only. If two channels share
         * an id, associateBy keeps the last one.
         */
        val channelsById: Map<String, Channel> by lazy {
            groups.flatMap { it.channels }.associateBy { it.id }
        }
    }

    @Volatile
    private var snapshot: Snapshot = Snapshot()

    @Volatile
    private var invalidationListener: (() -> Unit)? = null

    fun setInvalidationListener(listener: (() -> Unit)?) {
        invalidationListener = listener
    }

    fun update(groups: List<ChannelGroup>, favoriteChannels: List<Channel>) {
        // Only keep favourites that still exist in one of the groups.
        val availableChannels = groups.flatMap { it.channels }.associateBy { it.id }
        snapshot = Snapshot(
            groups = groups,
            favoriteChannels = favoriteChannels.filter { it.id in availableChannels },
        )
        // This runs after the new snapshot is stored, so a listener that calls current() sees the
        // update.
        invalidationListener?.invoke()
    }

    fun current(): Snapshot = snapshot

    fun findChannel(channelId: String): Channel? = snapshot.channelsById[channelId]
}
