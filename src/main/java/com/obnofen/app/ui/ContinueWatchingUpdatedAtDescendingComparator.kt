/*
 * Orders watch-progress entries newest first by passing updatedAtMs to compareValues in reverse
 * order, b before a.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.WatchProgressEntity

class ContinueWatchingUpdatedAtDescendingComparator : Comparator<WatchProgressEntity> {
    override fun compare(a: WatchProgressEntity, b: WatchProgressEntity): Int {
        return compareValues(b.updatedAtMs, a.updatedAtMs)
    }
}
