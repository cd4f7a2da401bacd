/*
 * Carries DVR storage figures; totalBytes stays null when capacity cannot be measured.
 */
package com.obnofen.app.playback

data class DvrStorageStats(
    val usedBytes: Long,
    val totalBytes: Long?,
    val recordingCount: Int,
    val scheduledCount: Int,
)
