package com.obnofen.shared.download

/**
 * Tek bir aktif VOD indirmesinin UI durumu.
 */
data class VodDownloadState(
    val itemId: String,
    val fileName: String,
    val progressPercent: Int = 0,
    val error: String? = null
)
