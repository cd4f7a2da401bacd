/*
 * Serializable record of a name, a byte size and a deletion time in milliseconds.
 */
package com.obnofen.app.data.local

import kotlinx.serialization.Serializable

@Serializable
data class DvrCleanupLogEntry(
    val name: String,
    val sizeBytes: Long,
    val deletedAtMs: Long
)
