/*
 * Sorts VOD categories in ascending order of name, using Kotlin's compareValues natural ordering.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.VodCategory

class XtreamClientFetchVodCategoriesComparator : Comparator<VodCategory> {
        override fun compare(a: VodCategory, b: VodCategory): Int = kotlin.comparisons.compareValues(a.name, b.name)
    
}
