/*
 * Holds one catch-up download's program id, file name, progress percent and optional error
 * message.
 */
package com.obnofen.app.playback

data class CatchupDownloadState(
    val programId: String,
    val fileName: String,
    val progressPercent: Int = 0,
    val error: String? = null,
)
