/*
 * Sorts series seasons in ascending seasonNumber order, using Kotlin's compareValues natural
 * ordering.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.SeriesSeason

class XtreamClientFetchSeriesInfoComparator : Comparator<SeriesSeason> {
        override fun compare(a: SeriesSeason, b: SeriesSeason): Int = kotlin.comparisons.compareValues(a.seasonNumber, b.seasonNumber)
    
}
