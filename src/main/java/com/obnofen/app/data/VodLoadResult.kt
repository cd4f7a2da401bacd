package com.obnofen.app.data

import com.obnofen.app.data.model.VodCategory
import com.obnofen.app.data.model.VodItem

/**
 * Las categorías de películas **más** las películas mismas, entregadas juntas en una sola carga.
 */
data class VodLoadResult(
    val categories: List<VodCategory>,
    val items: List<VodItem>,
    /** Categorías Xtream marcadas `isCollection`. */
    val collections: List<VodCategory> = emptyList(),
)
