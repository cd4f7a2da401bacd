/*
 * Orders recordings newest update first by comparing updatedAtMs with the arguments swapped.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecordingEntity

class RecordingUpdatedAtDescendingComparator : Comparator<RecordingEntity> {
    override fun compare(a: RecordingEntity, b: RecordingEntity): Int {
        return compareValues(b.updatedAtMs, a.updatedAtMs)
    }
}
