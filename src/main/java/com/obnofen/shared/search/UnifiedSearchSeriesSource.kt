/*
 * Holds one series' id, name and plot as a searchable source record.
 */
package com.obnofen.shared.search

data class UnifiedSearchSeriesSource(
    val id: String,
    val name: String,
    val plot: String,
)
