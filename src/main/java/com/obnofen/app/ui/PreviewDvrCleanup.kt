/*
 * Previews a DVR cleanup against a byte limit derived from maxGb, passing the folder URI on
 * unchanged even when blank.
 */
package com.obnofen.app.ui

import com.obnofen.app.playback.DvrCleanupPreview
import com.obnofen.app.playback.DvrStorageHelper

internal fun ObnofenViewModel.previewDvrCleanup(folderUri: String, maxGb: Int): DvrCleanupPreview =
    DvrStorageHelper.previewCleanup(application, folderUri, DvrStorageHelper.maxBytesForGb(maxGb))
