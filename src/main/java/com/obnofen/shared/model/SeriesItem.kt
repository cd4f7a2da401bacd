/*
 * Series record with value equality; only id, name and categoryId are required, the rest have
 * defaults.
 */
package com.obnofen.shared.model

data class SeriesItem(
    val id: String,
    val name: String,
    val coverUrl: String? = null,
    val categoryId: String,
    val plot: String = "",
    val rating: String = "",
    val isAdult: Boolean = false,
    val lastModified: String = ""
)
