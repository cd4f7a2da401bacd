package com.obnofen.app.data.local

/**
 * Keeps the EPG data as raw JSON text, with its cache time in milliseconds.
 */
data class EpgCacheEntity(
    val playlistId: String,
    val jsonPayload: String,
    val cachedAtMs: Long
)
