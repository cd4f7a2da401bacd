/*
 * Orders recordings by updatedAtMs, ascending, so the oldest update comes first.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecordingEntity

class RecordingUpdatedAtComparator : Comparator<RecordingEntity> {
    override fun compare(a: RecordingEntity, b: RecordingEntity): Int {
        return compareValues(a.updatedAtMs, b.updatedAtMs)
    }
}
