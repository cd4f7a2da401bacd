/*
 * Computes DVR storage stats, passing a blank folder URI to the helper as null.
 */
package com.obnofen.app.ui

import com.obnofen.app.playback.DvrStorageHelper
import com.obnofen.app.playback.DvrStorageStats

internal fun ObnofenViewModel.computeDvrStorageStats(folderUri: String, scheduledCount: Int): DvrStorageStats =
    DvrStorageHelper.computeStats(application, folderUri.takeIf { it.isNotBlank() }, scheduledCount)
