package com.obnofen.shared.dvr

// Outcome of one series-link scan: `scheduledCount` is the number of
// schedules created, `skippedConflictCount` the number of candidates
// skipped because of a conflict.
data class SeriesLinkScanResult(
    val scheduledCount: Int = 0,
    val skippedConflictCount: Int = 0,
)
