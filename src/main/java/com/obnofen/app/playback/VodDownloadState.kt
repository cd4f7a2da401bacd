/*
 * Holds one item's download progress percentage and optional error.
 */
package com.obnofen.app.playback

data class VodDownloadState(
    val itemId: String,
    val fileName: String,
    val progressPercent: Int = 0,
    val error: String? = null,
)
