package com.obnofen.app.data.profile

/** Metadata about a single auto-backup entry on disk. */
data class ProfileBackupEntry(
    val filename: String,
    val createdAtMs: Long,
    val sizeBytes: Long,
)
