/*
 * Holds one recording's name, file path, size in bytes and modification time.
 */
package com.obnofen.app.data.local

data class RecordingLibraryItem(
    val name: String,
    val path: String,
    val sizeBytes: Long,
    val modifiedAtMs: Long,
)
