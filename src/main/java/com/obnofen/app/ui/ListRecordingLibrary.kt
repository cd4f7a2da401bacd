/*
 * Lists recorded library items for a folder, passing a blank folder URI on as null.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecordingLibraryItem
import com.obnofen.app.playback.StreamRecordingPaths

internal fun ObnofenViewModel.listRecordingLibrary(folderUri: String): List<RecordingLibraryItem> =
    StreamRecordingPaths.listLibrary(application, folderUri.takeIf { it.isNotBlank() })
