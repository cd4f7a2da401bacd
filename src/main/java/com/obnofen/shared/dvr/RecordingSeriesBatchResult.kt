/*
 * Counts of series episodes scheduled and skipped for conflicts, plus skipped titles.
 */
package com.obnofen.shared.dvr

data class RecordingSeriesBatchResult(
    val scheduledCount: Int,
    val skippedConflictCount: Int,
    val skippedConflictTitles: List<String> = emptyList(),
)
