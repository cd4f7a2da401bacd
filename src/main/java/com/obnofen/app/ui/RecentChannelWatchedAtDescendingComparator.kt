/*
 * Orders recent channels most recently watched first by comparing watchedAtMs with the arguments
 * swapped.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecentChannelEntity

class RecentChannelWatchedAtDescendingComparator : Comparator<RecentChannelEntity> {
    override fun compare(a: RecentChannelEntity, b: RecentChannelEntity): Int {
        return compareValues(b.watchedAtMs, a.watchedAtMs)
    }
}
