/*
 * Orders (key, program) pairs by program start time, earliest first. The pair's first element and
 * T play no part.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.EpgProgram
import kotlin.comparisons.compareValues
import kotlin.Pair

public class ObnofenViewModelAddEpgRemindersForDayAllChannelsComparator<T> : Comparator<Pair<*, EpgProgram>> {
    override fun compare(
        a: Pair<*, EpgProgram>,
        b: Pair<*, EpgProgram>,
    ): Int = compareValues(a.second.startMs, b.second.startMs)
}
