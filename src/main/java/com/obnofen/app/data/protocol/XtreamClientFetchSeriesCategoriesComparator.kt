/*
 * Sorts series categories in ascending order of name, using Kotlin's compareValues natural
 * ordering.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.SeriesCategory

class XtreamClientFetchSeriesCategoriesComparator : Comparator<SeriesCategory> {
        override fun compare(a: SeriesCategory, b: SeriesCategory): Int = kotlin.comparisons.compareValues(a.name, b.name)
    
}
