/*
 * Sorts pairs ascending by their Int first element, ignoring the second element and T.
 */
package com.obnofen.app.ui

import kotlin.comparisons.compareValues
import kotlin.Pair

public class ObnofenViewModelApplyGroupPreferencesComparator<T> : Comparator<Pair<Int, *>> {
    override fun compare(a: Pair<Int, *>, b: Pair<Int, *>): Int = compareValues(a.first, b.first)
}
