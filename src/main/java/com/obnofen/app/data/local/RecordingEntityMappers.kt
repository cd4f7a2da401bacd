/*
 * Maps a stored recording to a library item, with updatedAtMs as its modified time.
 */
package com.obnofen.app.data.local

fun RecordingEntity.toLibraryItem(): RecordingLibraryItem =
    RecordingLibraryItem(
        name = displayName(),
        path = filePath,
        sizeBytes = sizeBytes,
        modifiedAtMs = updatedAtMs,
    )
