package com.obnofen.app.data

import com.obnofen.app.data.model.SeriesCategory
import com.obnofen.app.data.model.SeriesItem

/**
 * Las categorías de series **más** las series mismas, obtenidas juntas por
 * [SeriesRepository.loadSeries].
 */
data class SeriesLoadResult(
    val categories: List<SeriesCategory>,
    val items: List<SeriesItem>,
    /** Categorías Xtream marcadas `isCollection`. Siempre vacío para Stalker. */
    val collections: List<SeriesCategory> = emptyList(),
)
