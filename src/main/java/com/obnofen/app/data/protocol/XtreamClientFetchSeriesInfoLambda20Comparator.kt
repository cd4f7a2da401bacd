/*
 * Sorts series episodes in ascending episodeNum order, using Kotlin's compareValues natural
 * ordering.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.SeriesEpisode

class XtreamClientFetchSeriesInfoLambda20Comparator : Comparator<SeriesEpisode> {
        override fun compare(a: SeriesEpisode, b: SeriesEpisode): Int = kotlin.comparisons.compareValues(a.episodeNum, b.episodeNum)
    
}
