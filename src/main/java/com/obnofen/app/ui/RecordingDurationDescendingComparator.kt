/*
 * Orders recordings longest first by comparing durationMs with the arguments swapped.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecordingEntity

class RecordingDurationDescendingComparator : Comparator<RecordingEntity> {
    override fun compare(a: RecordingEntity, b: RecordingEntity): Int {
        return compareValues(b.durationMs, a.durationMs)
    }
}
