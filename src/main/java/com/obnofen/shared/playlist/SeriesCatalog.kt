/*
 * Series categories, collections and items held together. Collections reuse the SeriesCategory
 * type.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.SeriesCategory
import com.obnofen.shared.model.SeriesItem

data class SeriesCatalog(
    val categories: List<SeriesCategory>,
    val collections: List<SeriesCategory>,
    val items: List<SeriesItem>,
)
