/*
 * Sorts live categories in ascending order of name, using Kotlin's compareValues natural ordering.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.XtreamLiveCategory

class XtreamClientFetchLiveCategoriesComparator : Comparator<XtreamLiveCategory> {
        override fun compare(a: XtreamLiveCategory, b: XtreamLiveCategory): Int = kotlin.comparisons.compareValues(a.name, b.name)
    
}
