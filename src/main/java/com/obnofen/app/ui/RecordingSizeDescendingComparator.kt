/*
 * Orders recordings largest first by comparing sizeBytes with the arguments swapped.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecordingEntity

class RecordingSizeDescendingComparator : Comparator<RecordingEntity> {
    override fun compare(a: RecordingEntity, b: RecordingEntity): Int {
        return compareValues(b.sizeBytes, a.sizeBytes)
    }
}
