/*
 * Describes a planned recording cleanup, whose freed byte count is recomputed by summing the
 * listed items' sizes on every read.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.local.RecordingLibraryItem

data class DvrCleanupPreview(
    val itemsToDelete: List<RecordingLibraryItem>,
    val currentUsedBytes: Long,
    val maxBytes: Long,
) {
    val freedBytes: Long get() = itemsToDelete.sumOf { it.sizeBytes }
}
