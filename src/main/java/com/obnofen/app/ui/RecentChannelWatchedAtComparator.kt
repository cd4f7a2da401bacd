package com.obnofen.app.ui

import com.obnofen.app.data.local.RecentChannelEntity

/** Orders recent channels by watch time, most recent first. */
class RecentChannelWatchedAtComparator : Comparator<RecentChannelEntity> {
    /**
     * Arguments are swapped in compareValues to reverse the order; ties return zero.
     */
    override fun compare(
        a: RecentChannelEntity,
        b: RecentChannelEntity,
    ): Int = compareValues(b.watchedAtMs, a.watchedAtMs)
}
