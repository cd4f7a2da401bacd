package com.obnofen.shared.model

/**
 * A null parentId means the category sits at the top level.
 */
data class SeriesCategory(
    val id: String,
    val name: String,
    val parentId: String? = null, // Para estrutura de pastas
    val isCollection: Boolean = false
)
