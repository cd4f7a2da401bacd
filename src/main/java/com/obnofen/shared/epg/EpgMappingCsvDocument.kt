/*
 * Holds a parsed mapping CSV: an optional playlist id and its rows.
 */
package com.obnofen.shared.epg

data class EpgMappingCsvDocument(
    val playlistId: String?,
    val rows: List<EpgMappingCsvRow>,
)
