/*
 * Orders chapter markers by start time in milliseconds, earliest first, using compareValues.
 */
package com.obnofen.app.ui

import com.obnofen.app.ui.components.ChapterMarker

class ChapterMarkerStartMsComparator : Comparator<ChapterMarker> {
    override fun compare(a: ChapterMarker, b: ChapterMarker): Int {
        return compareValues(a.startMs, b.startMs)
    }
}
