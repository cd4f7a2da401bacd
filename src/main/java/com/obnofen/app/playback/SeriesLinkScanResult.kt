/*
 * Counts the series recordings that were scheduled and those skipped due to conflicts.
 */
package com.obnofen.app.playback

data class SeriesLinkScanResult(
  val scheduledCount: Int = 0,
  val skippedConflictCount: Int = 0
)
