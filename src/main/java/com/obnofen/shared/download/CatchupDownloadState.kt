package com.obnofen.shared.download

/**
 * Tek bir aktif catchup indirmesinin UI durumu.
 */
data class CatchupDownloadState(
    val programId: String,
    val fileName: String,
    val progressPercent: Int = 0,
    val error: String? = null
)
