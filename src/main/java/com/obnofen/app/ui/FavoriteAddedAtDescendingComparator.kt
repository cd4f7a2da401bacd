/*
 * Orders favorites most recently added first by comparing addedAt with the arguments swapped.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.FavoriteEntity

class FavoriteAddedAtDescendingComparator : Comparator<FavoriteEntity> {
    override fun compare(a: FavoriteEntity, b: FavoriteEntity): Int {
        return compareValues(b.addedAt, a.addedAt)
    }
}
